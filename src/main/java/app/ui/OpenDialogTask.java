/*
 * Holds the state of a search-result dialog and, when run, starts one request through the owning
 * activity's uploadMedia. It pairs a MultiCallback built from the label with a
 * DialogResultCallback that receives the dialog, the index, and the arrays for counts, items,
 * names and positions.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class OpenDialogTask implements Runnable {
  public final SearchTextWatcher owner;
  public final String label;
  public final Dialog dialog;
  public final int index;
  public final int[] counts;
  public final JSONObject[] items;
  public final LinearLayout container;
  public final String[] names;
  public final int[] positions;

  public OpenDialogTask(SearchTextWatcher owner, String label, Dialog dialog, int index, int[] counts,
      JSONObject[] items, LinearLayout container, String[] names, int[] positions) {
    this.owner = owner;
    this.label = label;
    this.dialog = dialog;
    this.index = index;
    this.counts = counts;
    this.items = items;
    this.container = container;
    this.names = names;
    this.positions = positions;
  }

  @Override
  public final void run() {
    SearchTextWatcher owner = this.owner;
    String label = this.label;
    Dialog dialog = this.dialog;
    int index = this.index;
    int[] counts = this.counts;
    JSONObject[] items = this.items;
    LinearLayout container = this.container;
    String[] names = this.names;
    int[] positions = this.positions;
    MainActivity activity = owner.activity;
    // The arrays are passed by reference, so the callback works on the same counts, items, names
    // and positions that this task holds.
    activity.uploadMedia(
        new MultiCallback(owner, label, 6),
        new DialogResultCallback(owner, dialog, index, counts, items, container, names, positions));
  }
}
