/*
 * Paints a filled circle sized to the bounds, with the name's first character centred in it.
 * Colours come from the activity's dark-mode state at draw time. The constructor picks and
 * upper-cases the character once. draw resets colour, typeface and text size on every call, so a
 * theme change shows at the next redraw.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.draverio.app.MainActivity;

import java.util.Locale;

/** Round avatar placeholder showing the upper-cased first letter of a name. */
public final class InitialAvatarDrawable extends Drawable {
    public final MainActivity activity;
    public final int size;
    public final String initial;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InitialAvatarDrawable(int size, MainActivity activity, String name) {
        this.activity = activity;
        String safeName = name == null ? "" : name.trim();
        // offsetByCodePoints keeps a surrogate pair together, so a first character outside the
        // basic plane is not split. A null or blank name shows "W".
        String first = safeName.isEmpty() ? "W" : safeName.substring(0, safeName.offsetByCodePoints(0, 1));
        // Locale.ROOT keeps the case mapping independent of the device locale, so 'i' always
        // becomes plain 'I'.
        this.initial = first.toUpperCase(Locale.ROOT);
        this.size = size;
    }

    @Override public void draw(Canvas canvas) {
        Rect b = getBounds();
        paint.setColor(activity.darkMode ? activity.cardColor2 : 0xffdcebe6);
        // The radius is half the shorter side, so non-square bounds still give a circle that
        // touches the shorter edges.
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, paint);
        paint.setColor(activity.darkMode ? activity.textColor : 0xff315568);
        paint.setTypeface(Typeface.create(activity.typeface, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        // size is scaled by 0.41 and floored at 11 before dp conversion. Size 40 gives round(16.4)
        // = 16, while size 20 gives 8, which is raised to 11.
        paint.setTextSize(activity.dp(Math.max(11, Math.round(size * .41f))));
        android.graphics.Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyph is vertically centred.
        canvas.drawText(initial, b.exactCenterX(), b.exactCenterY() - (metrics.ascent + metrics.descent) / 2f, paint);
    }
    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
    /**
     * Reported as translucent because the corners outside the circle are never painted.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
