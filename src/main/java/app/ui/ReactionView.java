/*
 * Draws one of eight square reaction images by cropping a cell from a sprite sheet that all
 * instances share and that is loaded once from the app assets. The constructor clamps the index
 * and loads the sheet on first use. onDraw picks the cell's source square and scales it into the
 * largest centred square the view can hold.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.InputStream;

/** Crops a 420px reaction cell directly from the bundled reaction sheet. */
public final class ReactionView extends View {
    /**
     * Static, so every instance shares one decoded sheet. It stays null if decoding failed, and
     * then onDraw draws nothing.
     */
    public static Bitmap sheet;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final int index;

    public ReactionView(Context context, int reactionIndex) {
        super(context);
        // Clamped to 0..7, so 9 becomes 7 and -2 becomes 0.
        index = Math.max(0, Math.min(7, reactionIndex));
        if (sheet != null) return;
        try (InputStream input = context.getAssets().open("wetalk-reactions-v2.png")) {
            sheet = BitmapFactory.decodeStream(input);
        } catch (Exception ignored) {
        }
    }

    @Override public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sheet == null) return;
        int[] columnXs = {35, 470, 900, 1320};
        // Cells sit in two rows of four. Index 5 gives column 5 % 4 = 1, so x = 470, and y = 440
        // because 5 >= 4.
        int x = columnXs[index % 4], y = index < 4 ? 30 : 440, size = 420;
        // The destination side is the shorter view edge, and left and top centre it. A 300x200
        // view gets a 200 square at left 50, top 0.
        float drawn = Math.min(getWidth(), getHeight());
        float left = (getWidth() - drawn) / 2f;
        float top = (getHeight() - drawn) / 2f;
        canvas.drawBitmap(sheet, new Rect(x, y, x + size, y + size), new RectF(left, top, left + drawn, top + drawn), paint);
    }
}
