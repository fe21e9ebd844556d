/*
 * A View that draws a fixed region of the logo bitmap, scaled into its bounds and aligned to its
 * start edge. When the bitmap is null it draws the word "WeTalk" in the accent color instead. The
 * context argument goes to the superclass, while activity supplies dp conversion and colors.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.draverio.app.MainActivity;

public final class LogoView extends View {
    public final MainActivity activity;
    public final Bitmap logo;

    public LogoView(MainActivity activity, MainActivity context, Bitmap logo) {
        super(context);
        this.activity = activity;
        this.logo = logo;
    }

    @Override
    public void onDraw(Canvas canvas) {
        MainActivity 
        owner = activity;
        super.onDraw(canvas);
        Bitmap 
        image = logo;
        if (image != null) {
            // Fit the 106x36 dp logo into the view without upscaling.
            float 
            scale = Math.min(1, Math.min((float) getWidth() / owner.dp(106), getHeight() / (float) owner.dp(36)));
            float width = owner.dp(106) * scale;
            float height = owner.dp(36) * scale;
            // In RTL the logo is pushed to the right edge; otherwise it starts at x = 0.
            float 
            left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getWidth() - width : 0;
            // Source rect is the wordmark region of the logo bitmap.
            canvas.drawBitmap(image, new Rect(609, 510, 1285, 735),
                    new RectF(left, (getHeight() - height) / 2f, left + width, (getHeight() + height) / 2f),
                    new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(owner.accentColor);
        paint.setTextSize(owner.dp(24));
        // The fallback text sits 4 dp from the left with its baseline at 70% of the height, and it
        // is not mirrored in RTL.
        canvas.drawText("WeTalk", owner.dp(4), getHeight() * .7f, paint);
    }
}
