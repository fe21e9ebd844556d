/*
 * Runs on each frame of a ValueAnimator, taking the animated float as a radius in dp, converting
 * it to pixels and setting it as the corner radius of the drawable. The animator must produce
 * Float values, or the cast fails.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;

import com.draverio.app.MainActivity;

public final class CornerRadiusAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;
    public final GradientDrawable background;

    public CornerRadiusAnimator(MainActivity owner, GradientDrawable target) {
        activity = owner;
        background = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        MainActivity owner = activity;
        GradientDrawable target = background;
        target.setCornerRadius(owner.dp((float) animation.getAnimatedValue()));
    }
}
