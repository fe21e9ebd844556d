/*
 * Paints three layers: the background color over the full bounds, then a band topHeight pixels
 * tall from the top edge, then a band bottomHeight pixels tall up from the bottom edge. One Paint
 * is reused for all three.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Fills its bounds with a background color plus a top and a bottom band. */
public final class TricolorDrawable extends Drawable {
    public final int backgroundColor;
    public final int topColor;
    public final int bottomColor;
    public final int topHeight;
    public final int bottomHeight;
    public final Paint paint = new Paint();

    public TricolorDrawable(int backgroundColor, int topColor, int bottomColor,
                             int topHeight, int bottomHeight) {
        this.backgroundColor = backgroundColor;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        this.topHeight = topHeight;
        this.bottomHeight = bottomHeight;
    }

    @Override public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(backgroundColor);
        canvas.drawRect(bounds, paint);
        paint.setColor(topColor);
        canvas.drawRect(bounds.left, bounds.top, bounds.right,
                Math.min(bounds.bottom, bounds.top + topHeight), paint);
        paint.setColor(bottomColor);
        // Math.max clamps the bottom band the same way. When the two bands overlap, the bottom
        // color wins because it is drawn last.
        canvas.drawRect(bounds.left, Math.max(bounds.top, bounds.bottom - bottomHeight),
                bounds.right, bounds.bottom, paint);
    }

    /**
     * Alpha and color filters are ignored, and OPAQUE is reported whatever colors were passed in.
     */
    @Override public void setAlpha(int alpha) {}
    @Override public void setColorFilter(ColorFilter colorFilter) {}
    @Override public int getOpacity() { return PixelFormat.OPAQUE; }
}
