/*
 * ImageView that clips its drawing to the largest circle centered in the view.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

import com.draverio.app.NativeCallActivity;

public final class CircleImageView extends ImageView {
    /**
     * Reused on every draw to avoid allocating, and reset each time because the view size may
     * change.
     */
    public final Path clipPath = new Path();

    public CircleImageView(NativeCallActivity activity) {
        super(activity);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        Path path = this.clipPath;
        path.reset();
        float centerX = (float)this.getWidth() / 2.0F;
        float centerY = (float)this.getHeight() / 2.0F;
        // The radius is half the shorter side: a 200 by 100 view gets center (100, 50) and radius
        // 50.
        path.addCircle(centerX, centerY, (float)Math.min(this.getWidth(), this.getHeight()) / 2.0F, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
        // Restoring the saved count removes the clip, so later drawing on the same canvas is not
        // cut off.
        canvas.restoreToCount(saveCount);
    }
}
