/*
 * Background of the call screen's avatar stage: three thin concentric rings around the centre,
 * fading outwards, in the teal of the avatar's own outline. The rings scale with the bounds, so
 * the avatar placed in the middle of the stage is surrounded by a wide halo.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class CircleOutlineProvider extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scales the rings' own alphas, so 128 draws them all at half their strength.
     */
    public int alpha = 255;

    public CircleOutlineProvider() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF8ED4CF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        paint.setStrokeWidth(Math.max(1f, radius / 96f));
        // Ring radii as fractions of the half size, with their alpha: 0x66, 0x40, 0x20.
        float[] rings = {0.45f, 0.7f, 0.95f};
        int[] alphas = {0x66, 0x40, 0x20};
        for (int i = 0; i < rings.length; i++) {
            paint.setAlpha(alphas[i] * alpha / 255);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius * rings[i], paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
