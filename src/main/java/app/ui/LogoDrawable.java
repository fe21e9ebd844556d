/*
 * Draws a logo bitmap, loaded once from the app assets, centered in the drawable's bounds and
 * scaled to keep its aspect ratio. The logo is at most 56dp wide and never more than 28% of the
 * bounds in either direction. If the asset is missing or unreadable, logo stays null and draw
 * paints nothing. Alpha and color filter changes go to the single paint and trigger a redraw.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.draverio.app.MainActivity;

public final class LogoDrawable extends Drawable {
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Bitmap logo;

    public LogoDrawable(MainActivity activity) {
        density = activity.getResources().getDisplayMetrics().density;
        Bitmap bitmap = null;
        // Try-with-resources closes the stream; any failure is swallowed and leaves bitmap null.
        try (var stream = activity.getAssets().open("we-talk-logo.png")) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (Exception ignored) {
        }
        logo = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        var bitmap = logo;
        if (bitmap == null) return;
        var bounds = getBounds();
        // The width is capped at 56dp and 28% of the bounds, and the height then follows the
        // bitmap ratio, with Math.max(1, …) guarding against a zero size. With density 2, bounds
        // 1000x300 and a 200x100 bitmap, the result is 112x56. If the bounds are only 100 high,
        // the height is capped at 28 and the width becomes 56.
        float width = Math.min(56f * density, bounds.width() * .28f);
        float height = width * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
        var maxHeight = bounds.height() * .28f;
        if (height > maxHeight) {
            height = maxHeight;
            width = height * bitmap.getWidth() / Math.max(1, bitmap.getHeight());
        }
        canvas.drawBitmap(
                bitmap,
                null,
                new RectF(bounds.centerX() - width / 2f, bounds.centerY() - height / 2f, bounds.centerX() + width / 2f, bounds.centerY() + height / 2f),
                paint
        );
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The area around the logo is left unpainted, so the drawable reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
