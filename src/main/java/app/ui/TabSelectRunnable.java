/*
 * Selects a search result tab: it records the index in a shared one-element array, redraws the
 * results under that tab's name and restyles every tab button.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class TabSelectRunnable implements Runnable {
 public final MainActivity activity;
 public final int[] selected;
 public final int index;
 public final LinearLayout tabRow;
 public final JSONObject[] payloads;
 public final String[] names;
 public final Dialog dialog;
 public final LinearLayout tabContainer;
 public TabSelectRunnable(MainActivity activity, int[] selected, int index, LinearLayout tabRow, JSONObject[] payloads, String[] names, Dialog dialog, LinearLayout tabContainer) { this.activity = activity; this.selected = selected; this.index = index; this.tabRow = tabRow; this.payloads = payloads; this.names = names; this.dialog = dialog; this.tabContainer = tabContainer; }

 public final void run() {
  // payloads[0] is rendered for every tab; only the name passed along changes with the index.
  selected[0] = index; activity.renderSearchResults(tabRow, payloads[0], names[index], dialog);
  // Every child of tabContainer must be a Button, or the cast fails. The chosen tab gets white
  // text on the accent color, and the others get the normal text color on the surface color.
  for (int childIndex = 0; childIndex < tabContainer.getChildCount(); childIndex++) { Button button = (Button) tabContainer.getChildAt(childIndex); button.setTextColor(childIndex == index ? Color.WHITE : activity.textColor); button.setBackground(activity.roundedBackground(childIndex == index ? activity.accentColor : activity.surfaceColor, 22)); }
 }
}
