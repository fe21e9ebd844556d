/*
 * Checks that ReactionView draws one square cell of its shared sprite sheet, stretched over its
 * bounds. The test compares the centre pixel of a 120×80 render with the centre pixel of the
 * expected source square on ReactionView.sheet.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReactionViewTest {
    /**
     * Lays the view out at 120 by 80 and draws it into a bitmap of the same size. The pixel at
     * (60, 40) is the centre of the drawn cell.
     */
    private static int drawnCentre(Context context, int index) {
        ReactionView view = new ReactionView(context, index);
        view.layout(0, 0, 120, 80);
        Bitmap out = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(60, 40);
    }

    @Test
    public void drawsTheChosenCellOfTheBundledSheet() {
        Context context = RuntimeEnvironment.getApplication();
        int fifth = drawnCentre(context, 5);
        // sheet is a static field; it is checked only after a view has been drawn, and it must be
        // non-null before its pixels are compared.
        assertNotNull(ReactionView.sheet);
        // Cell 5 is the second column of the second row: source square x 470, y 440, side 420.
        assertEquals(ReactionView.sheet.getPixel(470 + 210, 440 + 210), fifth);
        // Out-of-range indexes are clamped to the last and first cells.
        assertEquals(ReactionView.sheet.getPixel(1320 + 210, 440 + 210), drawnCentre(context, 9));
        // Index -2 falls back to the first cell, whose square starts at x 35, y 30, so its centre
        // is at (245, 240).
        assertEquals(ReactionView.sheet.getPixel(35 + 210, 30 + 210), drawnCentre(context, -2));
    }
}
