/*
 * Draws an image clipped to a rounded rectangle. The clip path is rebuilt on every draw so it
 * follows the current size, and the canvas is restored afterwards so the clip does not leak.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

public final class RoundedImageView extends ImageView {
    public final float cornerRadius;
    public final Path clipPath = new Path();

    public RoundedImageView(Context context, float rounding) {
        super(context);
        this.cornerRadius = FontLoader.dpToPx(context, rounding);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int checkpoint = canvas.save();
        Path path = this.clipPath;
        path.reset();
        RectF rect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
        // Each radius is capped at half the side, so the corners never overlap. For example, a
        // 40×40 view with a 30 px radius gets 20 and is drawn as a circle.
        path.addRoundRect(rect, Math.min(this.cornerRadius, getWidth() / 2.0F), Math.min(this.cornerRadius, getHeight() / 2.0F), Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(checkpoint);
    }
}
