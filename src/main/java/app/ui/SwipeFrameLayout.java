/*
 * Detects vertical swipes over its children and reports them through swipeListener. Once a move
 * strays more than 60 dp from the down point, onInterceptTouchEvent takes the gesture from the
 * children. onTouchEvent then reports the swipe direction on release.
 */
package app.ui;

import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class SwipeFrameLayout extends FrameLayout {
    public FirstIntConsumer swipeListener;
    public final UiFactory dimens;
    public float touchStartY;
    public boolean swiping;

    public SwipeFrameLayout(UiFactory dimens) {
        super(dimens.activity);
        this.dimens = dimens;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == 0) {
            this.touchStartY = event.getY();
            this.swiping = false;
        } else if (event.getActionMasked() == 2 && Math.abs(event.getY() - this.touchStartY) > this.dimens.dpToPx(60.0f)) {
            this.swiping = true;
        }
        return this.swiping;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float distance;
        if (event.getActionMasked() == 0) {
            this.touchStartY = event.getY();
        } else if (event.getActionMasked() == 1) {
            // distance is start minus end, so an upward swipe is positive and reported as 1, and a
            // downward one as -1. For example, moving from 400 to 250 gives 150, which is reported
            // as direction 1 if it exceeds the threshold.
            distance = this.touchStartY - event.getY();
            if (Math.abs(distance) > this.dimens.dpToPx(60.0f) && this.swipeListener != null) {
                int direction;
                if (distance > 0.0F) {
                    direction = 1;
                } else {
                    direction = -1;
                }

                this.swipeListener.accept(direction);
            }
            this.swiping = false;
        } else if (event.getActionMasked() == 3) {
            this.swiping = false;
        }
        return true;
    }
}
