/*
 * Handles clicks for a control tied to a tracker. Actions 3 and 4 send a fixed event with an empty
 * JSON payload through the tracker. Any other action is written into a one-slot counter, the flag
 * slot is cleared, and the first callback runs. The arrays are held by reference, so these writes
 * are visible to whoever supplied them.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public final class TrackingClickListener implements View.OnClickListener {
    public final UiFactory tracker;
    public final int action;
    public final int[] counters;
    public final int[] flags;
    public final Runnable[] callbacks;

    public TrackingClickListener(UiFactory tracker, int action, int[] counters, int[] flags, Runnable[] callbacks) {
        this.tracker = tracker;
        this.action = action;
        this.counters = counters;
        this.flags = flags;
        this.callbacks = callbacks;
    }

    public final void onClick(View ignored) {
        final UiFactory tracker = this.tracker;
        // Calling getClass on the tracker throws on null before any branch runs.
        tracker.getClass();
        if (this.action == 3) {
            tracker.dispatchIfActive("reels-standard", new JSONObject());
            return;
        }
        if (this.action == 4) {
            tracker.dispatchIfActive("back", new JSONObject());
            return;
        }
        // Only index 0 of each array is used; an empty array throws here.
        this.counters[0] = this.action;
        this.flags[0] = 0;
        this.callbacks[0].run();
    }
}
