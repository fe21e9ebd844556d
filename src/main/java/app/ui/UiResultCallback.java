/*
 * Carries the view references and lookup state for a map search dialog. When a JSON result or
 * error arrives, it forwards everything to a MapLookupTask run on the activity's UI thread.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public final class UiResultCallback implements JsonCallback2 {
  public final Activity activity;
  public final AlertDialog dialog;
  public final String title;
  public final WeTalkHelper owner;
  public final Button button;
  public final TextView label;
  /**
   * The values and items arrays are passed on by reference, so MapLookupTask works on the same
   * slots this callback was built with.
   */
  public final double[] values;
  public final OsmMapView[] items;
  public final LinearLayout container;
  public final LinearLayout list;
  public final String query;
  public final TextView status;

  public UiResultCallback(WeTalkHelper owner, Activity activity, AlertDialog dialog, Button button,
      LinearLayout container, LinearLayout list, TextView status, TextView label, String title, String query,
      double[] values, OsmMapView[] items) {
    this.activity = activity;
    this.dialog = dialog;
    this.title = title;
    this.owner = owner;
    this.button = button;
    this.label = label;
    this.values = values;
    this.items = items;
    this.container = container;
    this.list = list;
    this.query = query;
    this.status = status;
  }

  @Override
  public final void onResult(JSONObject result, Exception error) {
    // runOnUiThread runs the task at once when already on the UI thread and posts it otherwise, so
    // onResult may be called from any thread.
    activity.runOnUiThread(new MapLookupTask(this.dialog, this.activity, this.title, this.owner,
      this.button, result, error, this.status, this.values, this.items,
      this.container, this.list, this.query, this.label));
  }
}
