/*
 * Makes an image view exactly as tall as the width it is offered.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

public final class SquareImageView extends ImageView {
    public SquareImageView(Context ctx) {
        super(ctx);
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec) {
        int w = MeasureSpec.getSize(wSpec);
        // The height spec is replaced by the width size as EXACTLY, so a 120px width gives
        // 120×120. An UNSPECIFIED width spec can carry size 0, which gives zero height.
        super.onMeasure(wSpec, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
    }
}
