/*
 * Applies a fetched user result to the activity later, but only if the screen is still in the
 * state it was scheduled for. Either way, it first clears hasLoaded and stamps the refresh time.
 */
package app.ui;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class DelayedRefreshTask implements Runnable {
  public final MainActivity activity;
  public final int expectedTab;
  public final int expectedSort;
  public final JSONObject result;
  public DelayedRefreshTask(int expectedTab, int expectedSort, MainActivity activity, JSONObject result) {
    this.activity = activity;
    this.expectedTab = expectedTab;
    this.expectedSort = expectedSort;
    this.result = result;
  }
  @Override
  public final void run() {
        activity.hasLoaded = false;
        activity.lastRefreshTime = System.currentTimeMillis();
        // && binds tighter than ||, so the friends check stops the refresh only when that tab is
        // current and friendsExpanded is also set.
        if(!activity.hasMore || expectedTab != activity.sessionGeneration || expectedSort != activity.loadGeneration || this.result == null || activity.chooserDialog != null || activity.loading || activity.currentTab.equals("friends") && activity.friendsExpanded) {
            return;
            }
        // Scroll is read before refreshScreen rebuilds the content, then handed to ActivityTask2,
        // which is posted so it runs after this refresh.
        final int oldScroll = activity.mainScroll.getScrollY();
        activity.handleMessages(this.result);
        activity.currentUser = this.result;
        activity.refreshScreen();
        activity.mainScroll.post(new ActivityTask2(activity, oldScroll, 1));
  }
}
