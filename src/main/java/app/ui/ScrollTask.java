/*
 * Runnable with two scroll-related jobs for the main activity. Mode 0 scrolls to a position
 * measured from the bottom of the content. Mode 1 refetches community data on the current thread
 * and posts the result to the main handler together with the saved scroll values.
 */
package app.ui;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ScrollTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int scrollY;
    public final int offset;

    public ScrollTask(MainActivity activity, int scrollY, int offset, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.scrollY = scrollY;
        this.offset = offset;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity2 = this.activity;
                int scrollY = this.scrollY;
                int offset = this.offset;
                // Example: content height 3000, offset 1200 and scrollY 100 scroll to 1900. An
                // offset larger than the height clamps to 0, which scrolls to scrollY.
                activity2.contentScroll.scrollTo(0, Math.max(0, activity2.contentLayout.getHeight() - offset) + scrollY);
                return;

            default:
                MainActivity activity3 = this.activity;
                int startY = this.scrollY;
                int startHeight = this.offset;

                JSONObject response = null;
                try {
                    // This is a blocking network call. Any failure leaves response null, and
                    // DelayedRefreshTask still receives it.
                    response = activity3.apiClient.postJson("/api/community", null);
                } catch (Exception ignore) {
                }

                // scrollY and offset are passed on unchanged as the start position and start
                // height for the follow-up task.
                activity3.mainHandler.post(new DelayedRefreshTask(startY, startHeight, activity3, response));
                return;
        }
    }
}
