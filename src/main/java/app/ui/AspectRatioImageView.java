/*
 * An image view whose height is forced to an exact value computed from its width and a scale
 * ratio.
 */
package app.ui;

import android.app.Activity;
import android.widget.ImageView;

public final class AspectRatioImageView extends ImageView {
    public final float ratio;

    public AspectRatioImageView(Activity a, float ratio) { super(a); this.ratio = ratio; }

    // Height is the smaller of 430 scaled by the ratio and the width divided by 1.91.
    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With width 1080 and ratio 1, cap is 430 and ratioH is 565, so the height is 430.
        int w = MeasureSpec.getSize(widthMeasureSpec), cap = Math.round(430f * ratio), ratioH = Math.round(w / 1.91f), h = Math.min(cap, ratioH);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }
}
