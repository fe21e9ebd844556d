/*
 * Keeps the touched view's parent from intercepting vertical gestures while the activity's
 * contentScroll can still scroll that way, and releases the hold when the gesture ends; lastY
 * carries the previous y between events.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.draverio.app.MainActivity;

public final class ScrollParentTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public float lastY;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        int reverseDirection = -1;
        MainActivity activity = this.activity;
        // Action codes 0, 2, 1 and 3 are MotionEvent's down, move, up and cancel.
        if (actionMasked == 0) {
            lastY = event.getY();
            boolean canScroll = activity.contentScroll.canScrollVertically(reverseDirection) || activity.contentScroll.canScrollVertically(1);
            view.getParent().requestDisallowInterceptTouchEvent(canScroll);
        } else if (event.getActionMasked() == 2) {
            // dy is positive when the finger moves up; e.g. lastY 500 and y 480 give dy 20, so
            // downward scrolling (direction 1) is checked.
            float dy = lastY - event.getY();
            boolean canScroll = activity.contentScroll.canScrollVertically(dy > 0.0F ? 1 : reverseDirection);
            view.getParent().requestDisallowInterceptTouchEvent(canScroll);
            lastY = event.getY();
        } else if (event.getActionMasked() == 1 || event.getActionMasked() == 3) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }

    public ScrollParentTouchListener(MainActivity activity) {
        this.activity = activity;
    }
}
