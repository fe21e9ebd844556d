/*
 * Runnable that does one of three jobs chosen by mode. Mode 1 fetches the chat thread list through
 * the activity's API client. It then posts the result, or null if the fetch threw, to the main
 * handler along with the height and thread id. Mode 0 resizes a room layout to the given height,
 * but only while it is still the current room and the thread tab is shown. Any other mode resizes
 * a frame in a live activity unless that activity is destroyed.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;

import org.json.JSONObject;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final Activity activity;
    public final int heightPx;
    public final Object target;

    // Mode 1: loads the chat threads and posts the result back to the main handler
    public ActivityTask(int heightPx, MainActivity activity, String chatThreadId) {
        this.mode = 1;
        this.activity = activity;
        this.heightPx = heightPx;
        this.target = chatThreadId;
    }

    /**
     * Mode 0 expects a MainActivity with a LinearLayout; any other mode expects a
     * NativeLiveActivity with a FrameLayout. A mismatched pair fails with ClassCastException in
     * run.
     */
    public ActivityTask(Activity activity, ViewGroup target, int heightPx, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.heightPx = heightPx;
    }

    public final void run() {
        switch (mode) {
            case 1: {
                final MainActivity self = (MainActivity) activity;
                final int heightPx = this.heightPx;
                final String chatThreadId = (String) this.target;
                JSONObject result = null;
                try {
                    result = self.apiClient.fetchJson("/api/community?op=chatThreads", null);
                } catch (Exception ignored) {}
                final JSONObject finalResult = result;
                self.mainHandler.post(new ActionTask2(heightPx, 2, self, finalResult, chatThreadId));
                break;
            }
            case 0: {
                MainActivity self1 = (MainActivity) activity;
                LinearLayout target1 = (LinearLayout) target;
                int heightPx1 = heightPx;
                if (target1 == self1.currentRoom && self1.currentTab.equals("thread")) {
                    ViewGroup.LayoutParams lp = target1.getLayoutParams();
                    // setLayoutParams is skipped only when both the requested and the measured
                    // height already match. For example, with heightPx 600 and both values at 600,
                    // nothing happens; a measured height of 580 still reapplies 600.
                    if (lp != null && (lp.height != heightPx1 || target1.getHeight() != heightPx1)) {
                        lp.height = heightPx1;
                        target1.setLayoutParams(lp);
                    }
                }
                break;
            }
            default: {
                NativeLiveActivity self2 = (NativeLiveActivity) activity;
                FrameLayout target2 = (FrameLayout) target;
                int heightPx2 = heightPx;
                // The destroyed check stops a late run from resizing views of a finished activity.
                if (!self2.isDestroyed) {
                    ViewGroup.LayoutParams lp = target2.getLayoutParams();
                    lp.height = heightPx2;
                    target2.setLayoutParams(lp);
                }
                break;
            }
        }
    }
}
