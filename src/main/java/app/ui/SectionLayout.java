/*
 * The two-argument constructor yields the height-capped variant. The one-argument constructor
 * yields the rounded vertical variant, whose direction follows the activity's language.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

/**
 * A LinearLayout that either caps its measured height (mode 0) or clips its children to rounded corners (mode 1).
 */

public final class SectionLayout extends LinearLayout {
    public final int mode;
    public final MainActivity activity;

    public SectionLayout(MainActivity activity, Context context) {
        super(context);
        mode = 0;
        this.activity = activity;
    }

    public SectionLayout(MainActivity activity) {
        super(activity);
        mode = 1;
        this.activity = activity;
        setOrientation(LinearLayout.VERTICAL);
        // Arabic gives right-to-left layout; every other language code gives left-to-right.
        setLayoutDirection(activity.languageCode.equals("ar")
                ? View.LAYOUT_DIRECTION_RTL
                : View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public void dispatchDraw(Canvas canvas2) {
        switch (mode) {
            case 1: {//MainActivity
                // Saving the canvas and restoring to that count keeps the clip from affecting
                // anything drawn after the children.
                final int save = canvas2.save();
                final Path p = new Path();
                final RectF r = new RectF( 0, 0, this.getWidth(), this.getHeight());
                // The path is rebuilt on each draw from the current size, so the 20 dp corners
                // follow any resize.
                p.addRoundRect(r, this.activity.dp(20), this.activity.dp(20), Path.Direction.CW);
                canvas2.clipPath(p);
                super.dispatchDraw(canvas2);
                canvas2.restoreToCount(save);
                return;
            }
            default:
                super.dispatchDraw(canvas2);
                return;
        }
    }

    @Override
    public void onMeasure(final int n, final int n2) {
        switch (mode) {
            case 0: {
                // Height is the content frame minus 24 dp, clamped to 160..680 dp. E.g. if dp(1)
                // is 2 px and the frame is 1000 px, 1000 - 48 = 952 lies within 320..1360 and is
                // used, while a 200 px frame yields 320.
                final int h2 = Math.min(activity.dp(680), Math.max(activity.dp(160), activity.contentFrame2.getHeight() - activity .dp(24)));
                // AT_MOST lets content be shorter than the cap; the parent's own height spec is
                // ignored in this mode.
                final int spec2 = View.MeasureSpec.makeMeasureSpec(h2, View.MeasureSpec.AT_MOST);
                super.onMeasure(n, spec2);
                return;
            }
            default:
                super.onMeasure(n, n2);
                return;
        }
    }
}
