/*
 * Frame layout that clips its children to a rounded rectangle with an 18dp corner radius, sized to
 * the view. Only the drawing of children is clipped; the layout's own background is drawn before
 * dispatchDraw and is not.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.draverio.app.MainActivity;

public final class RoundedFrameLayout extends FrameLayout {
    public final MainActivity activity;

    public RoundedFrameLayout(MainActivity c) {
        super(c);
        this.activity = c;
    }

    @Override
    public void dispatchDraw(Canvas c) {
        // Saving the canvas and restoring it to this count keeps the clip from affecting anything
        // drawn after the children.
        int save = c.save();
        // The path is rebuilt on every draw from the current width and height, so it follows any
        // resize.
        var path = new Path();
        var rect = new RectF(0, 0, getWidth(), getHeight());
        var activity = this.activity;
        path.addRoundRect(rect, activity.dp(18), activity.dp(18), Path.Direction.CW);
        c.clipPath(path);
        super.dispatchDraw(c);
        c.restoreToCount(save);
    }
}
