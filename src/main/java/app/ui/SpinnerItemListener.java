/*
 * Reacts to spinner choices: mode 0 sets the advert analytics range and reloads that section, and
 * other modes run a stored task.
 */
package app.ui;

public final class SpinnerItemListener implements android.widget.AdapterView.OnItemSelectedListener {
 public final int mode;
 public final Object target;
 public SpinnerItemListener(int mode, Object target) { this.mode = mode; this.target = target; }

 private void ignoreDeselection(android.widget.AdapterView adapter) { }
 private void ignoreSelection(android.widget.AdapterView adapter) { }
 /**
  * Positions 0, 1 and 2 map to 7, 30 and 90 days; any other position throws. The section reloads
  * only when the range actually changes, so reselecting 30 does nothing.
  */
 public final void onItemSelected(android.widget.AdapterView adapter, android.view.View view, int position, long id) { switch (mode) { case 0: int days = new int[]{7, 30, 90}[position]; HubPanels analytics = (HubPanels) target; if (days != analytics.analyticsDays) { analytics.analyticsDays = days; analytics.loadSection(analytics.container, "advertAnalytics"); } break;
 default: ((UiTask2) target).run(); break; } }
 public final void onNothingSelected(android.widget.AdapterView adapter) { switch (mode) { case 0: break;
 default: break; } }
}
