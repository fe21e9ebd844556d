/*
 * Arranges child views in rows that wrap whenever the next child would overflow the width, and
 * mirrors them for Arabic. onMeasure measures the children and totals the rows to size the view.
 * onLayout repeats the same wrap rule on the measured sizes to place each child, so both passes
 * break rows in the same places.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import com.draverio.app.MainActivity;

public final class FlowLayout extends ViewGroup {
    public final CommentEditor host;
    public final int horizontalSpacing;
    public final int verticalSpacing;

    /**
     * The horizontal gap comes from dp and the row gap is fixed at 3 dp. Layout direction 1 (RTL)
     * is set when languageCode is "ar".
     */
    public FlowLayout(CommentEditor host, int dp) {
        super(host.activity);
        this.host = host;
        this.horizontalSpacing = host.activity.dp(dp);
        this.verticalSpacing = host.activity.dp(3);
        setLayoutDirection(host.activity.languageCode.equals("ar") ? 1 : 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED mode (0) gives no usable width, so the screen width is used instead.
        // contentWidth is kept at least 1.
        int width = MeasureSpec.getMode(widthMeasureSpec) == 0 ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = Math.max(1, (width - getPaddingLeft()) - getPaddingRight());
        // widest row finished so far
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;

        int rowWidth = 0;
        for (int i2 = 0; i2 < getChildCount(); i2++) {
            View child = getChildAt(i2);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            int w = layoutParams.width;
            // Fixed widths are measured EXACTLY, while MATCH_PARENT or WRAP_CONTENT are measured
            // AT_MOST the content width. Negative heights are capped at AT_MOST 80 dp.
            int mw = MeasureSpec.makeMeasureSpec(w >= 0 ? w : contentWidth, w >= 0 ? 1073741824 : Integer.MIN_VALUE);
            int h = layoutParams.height;
            if (h < 0) {
                h = this.host.activity.dp(80.0f);
            }
            int mh = MeasureSpec.makeMeasureSpec(h, layoutParams.height >= 0 ? 1073741824 : Integer.MIN_VALUE);
            child.measure(mw, mh);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // wrap to a new row when the child does not fit
            if (rowWidth > 0 && rowWidth + this.horizontalSpacing + cw > contentWidth) {
                x = Math.max(x, rowWidth);
                y = rowHeight + this.verticalSpacing + y;
                rowWidth = 0;
                rowHeight = 0;
            }
            if (rowWidth > 0) {
                rowWidth += this.horizontalSpacing;
            }

            rowWidth += cw;
            rowHeight = Math.max(rowHeight, ch);
        }

        // The last row is never closed by a wrap, so it is added here before resolveSize clamps
        // the totals to the specs.
        int maxWidth2 = Math.max(x, rowWidth);
        int height = y + rowHeight + getPaddingBottom();
        int width2 = maxWidth2 + getPaddingLeft();
        setMeasuredDimension(resolveSize(width2 + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean rtl;
        if (getLayoutDirection() == 1) {
            rtl = true;
        } else {
            rtl = false;
        }

        int innerRight = (getWidth() - getPaddingLeft()) - getPaddingRight();
        int rowWidth = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int gap = this.horizontalSpacing;
            // wrap to a new row when the child does not fit
            if (rowWidth > 0 && rowWidth + gap + cw > innerRight) {
                y = rowHeight + this.verticalSpacing + y;
                rowWidth = 0;
                rowHeight = 0;
            }
            if (rowWidth > 0) {
                rowWidth += gap;
            }

            int e;
            // In RTL, each child is placed rowWidth pixels in from the right padding edge instead
            // of the left.
            if (rtl) {
                e = getWidth() - getPaddingRight() - rowWidth - cw;
            } else {
                e = getPaddingLeft() + rowWidth;
            }

            child.layout(e, y, e + cw, y + ch);
            rowWidth += cw;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
