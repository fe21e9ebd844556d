/*
 * Handles integer steps in two modes. Mode 0 moves a shared index through a list and runs an
 * action when the index changes. Other modes rebuild a page dashboard body for the section given
 * by the step.
 */
package app.ui;

import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class DashboardIndexConsumer implements java.util.function.IntConsumer {
 public final int mode;
 public final Object first;
 public final Object second;
 public final Object third;
 public final java.io.Serializable fourth;

 public DashboardIndexConsumer(Object first, Object second, Object third, java.io.Serializable fourth, int mode) { this.mode = mode; this.first = first; this.second = second; this.third = third; this.fourth = fourth; }

 public final void accept(int step) {
  switch (mode) {
   // Steps are throttled to one every 500 ms and clamped to the list bounds.
   case 0: long[] stepTimes = (long[]) first; java.util.ArrayList steps = (java.util.ArrayList) second; int[] indexHolder = (int[]) third; Runnable[] actions = (Runnable[]) fourth; long now = android.os.SystemClock.elapsedRealtime(); if (now - stepTimes[0] < 500) break;
  // Example: with 5 steps, an index of 4 and a step of +1, the result is min(4, 5) = 4, so nothing
  // runs. With an empty list, min gives -1 and max raises it to 0.
  stepTimes[0] = now; int index = Math.max(0, Math.min(steps.size() - 1, indexHolder[0] + step)); if (index != indexHolder[0]) { indexHolder[0] = index; actions[0].run(); } break;
  // In this mode, step is passed to renderPageSection together with the page and section id.
  default: MainActivity activity = (MainActivity) first; LinearLayout bodyHost = (LinearLayout) second; JSONObject page = (JSONObject) third; String sectionId = (String) fourth; android.widget.LinearLayout body = (android.widget.LinearLayout) bodyHost.findViewWithTag("page-dashboard-body");
  // If the tagged body is gone, nothing is cleared or drawn.
  if (body == null) return; body.removeAllViews(); activity.renderPageSection(body, page, sectionId, step); break; }
 }
}
