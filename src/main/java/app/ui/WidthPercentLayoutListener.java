/*
 * Keeps a target view's width at a fixed percentage of the observed view's width, recomputing it
 * each time the observed view's layout changes.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public final class WidthPercentLayoutListener implements View.OnLayoutChangeListener {
    public final int percent;
    public final View target;

    public WidthPercentLayoutListener(View target, int percent) {
        this.target = target;
        this.percent = percent;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View target = this.target;
        int percent = this.percent;
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // For a 720 px wide view and percent 40, this yields 288. Params are reset only when the
        // width differs, so an unchanged width does not request another layout.
        int round = Math.round(((right - left) * percent) / 100.0f);
        if (layoutParams.width != round) {
            layoutParams.width = round;
            target.setLayoutParams(layoutParams);
        }
    }
}
