/*
 * Lays out visible children left to right in rows, starting a new row when the next child plus the
 * spacing gap would overflow the available width, and mirrors row positions in right-to-left
 * layouts. onMeasure and onLayout repeat the same wrapping walk: onLayout reuses the sizes from
 * the preceding measure pass, so both must keep identical break rules or children fall outside the
 * measured height. The final mode field picks one of two variants in every override. The
 * layout-params overrides make mode 1 children carry MarginLayoutParams, which its measure and
 * layout code casts to.
 */
package app.ui;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.draverio.app.MainActivity;

public final class WrapLayout extends ViewGroup {

    // Mode 1 honours padding and child margins; mode 0 ignores both.
    public final int mode;
    /**
     * Pixel gap used both between neighbours in a row and between rows; it is never added before a
     * row's first child or below the last row.
     */
    public final int spacing;

    /**
     * Builds the mode 0 variant, taking its context from the panels' host activity and its gap
     * from six dp converted by panels.dp.
     */
    public WrapLayout(HubPanels panels) {
        super((MainActivity) panels.host.target);
        mode = 0;
        spacing = panels.dp(6);
    }

    /**
     * Builds the mode 1 variant; spacingDp is scaled by display density and rounded, so 6 dp at
     * density 2.75 gives Math.round(16.5) = 17 px.
     */
    public WrapLayout(Activity activity, int spacingDp) {
        super(activity);
        mode = 1;
        spacing = Math.round(spacingDp * getResources().getDisplayMetrics().density);
    }

    /**
     * Both branches walk the visible children once, tracking the open row's width and tallest
     * child. On a wrap they bank that row's height plus spacing into totalHeight, and the last
     * open row is added only at the end.
     */
    @Override public final void onMeasure(int widthSpec, int heightSpec) {
        switch (mode) {
            case 1: {
                // Clamped at zero so padding wider than the spec cannot produce a negative budget.
                int availableWidth = Math.max(0,
                        MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight());
                int lineWidth = 0;
                int lineHeight = 0;
                int totalHeight = 0;
                int childState = 0;
                for (int index = 0; index < getChildCount(); index++) {
                    View child = getChildAt(index);
                    // GONE children take no space and cause no wrap; INVISIBLE ones still occupy
                    // their slot.
                    if (child.getVisibility() == GONE) continue;
                    // Zero used width means each child is sized against the full spec less this
                    // view's padding and its own margins, regardless of what the current row
                    // already holds.
                    measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
                    MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                    int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                    int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                    int gap = lineWidth > 0 ? spacing : 0;
                    // The lineWidth > 0 guard keeps an over-wide child on its own row instead of
                    // wrapping before it and leaving an empty row. Example: budget 300, spacing
                    // 10, row at 200, child 95 gives 200 + 10 + 95 = 305 > 300, so the child
                    // starts a new row.
                    if (lineWidth > 0 && lineWidth + gap + childWidth > availableWidth) {
                        totalHeight += lineHeight + spacing;
                        lineWidth = 0;
                        lineHeight = 0;
                        gap = 0;
                    }
                    lineWidth += gap + childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                    // Collects children's too-small flags so resolveSizeAndState can pass them up
                    // to the parent.
                    childState = combineMeasuredStates(childState, child.getMeasuredState());
                }
                // Width requests the spec size itself, not the widest row, so the view takes all
                // the width it is offered.
                int resolvedWidth = resolveSizeAndState(MeasureSpec.getSize(widthSpec), widthSpec, childState);
                // Height is padding plus the banked rows plus the open row; the child state is
                // shifted into the height-state bits for the height dimension.
                int resolvedHeight = resolveSizeAndState(
                        getPaddingTop() + totalHeight + lineHeight + getPaddingBottom(),
                        heightSpec, childState << View.MEASURED_HEIGHT_STATE_SHIFT);
                setMeasuredDimension(resolvedWidth, resolvedHeight);
                break;
            }
            default: {
                // Mode 0 works from the raw spec size with no padding: each child gets an AT_MOST
                // spec of that width and an UNSPECIFIED height, which measureChild combines with
                // the child's own layout params.
                int availableWidth = MeasureSpec.getSize(widthSpec);
                int lineWidth = 0, lineHeight = 0;
                int totalHeight = 0;
                for (int index = 0; index < getChildCount(); index++) {
                    View child = getChildAt(index);
                    if (child.getVisibility() == GONE) continue;
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    measureChild(child, childWidthSpec, childHeightSpec);
                    int childWidth = child.getMeasuredWidth(), childHeight = child.getMeasuredHeight();
                    int requiredWidth = lineWidth + (lineWidth > 0 ? spacing : 0) + childWidth;
                    if (lineWidth > 0 && requiredWidth > availableWidth) {
                        totalHeight += lineHeight + spacing;
                        lineWidth = 0;
                        lineHeight = 0;
                    }
                    // After a wrap lineWidth is zero, so the ternary drops the gap for the row's
                    // first child.
                    lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }
                // Height is the banked rows plus the last row: two rows 40 px tall with spacing 10
                // give 40 + 10 + 40 = 90.
                setMeasuredDimension(availableWidth, totalHeight + lineHeight);
                break;
            }
        }
    }

    /**
     * Replays the row breaking of onMeasure with the measured sizes and places each child at the
     * running x and the current row's top.
     */
    @Override public final void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (mode) {
            case 1: {
                boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                int lineHeight = 0;
                int x = getPaddingLeft();
                int y = getPaddingTop();
                for (int index = 0; index < getChildCount(); index++) {
                    View child = getChildAt(index);
                    if (child.getVisibility() == GONE) continue;
                    MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                    int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                    int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                    int gap = x > getPaddingLeft() ? spacing : 0;
                    // Same wrap rule as onMeasure, with the laid-out width less right padding as
                    // the budget; x sitting at the left padding marks an empty row.
                    if (x > getPaddingLeft() && x + gap + childWidth > getWidth() - getPaddingRight()) {
                        x = getPaddingLeft();
                        y += lineHeight + spacing;
                        lineHeight = 0;
                        gap = 0;
                    }
                    x += gap;
                    // In RTL the row offset x - paddingLeft is counted from the right padding edge
                    // instead. Example: width 400, no padding, x 0, right margin 4, child 100
                    // gives left = 400 - 0 - 0 - 4 - 100 = 296.
                    int childLeft = rtl
                            ? getWidth() - getPaddingRight() - (x - getPaddingLeft()) - params.rightMargin - child.getMeasuredWidth()
                            : x + params.leftMargin;
                    int childTop = y + params.topMargin;
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                    // x advances by the child width including both margins, so margins widen the
                    // space between neighbours beyond the spacing.
                    x += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }
                break;
            }
            default: {
                // Mode 0 uses the frame width r - l and starts at the origin, applying neither
                // padding nor margins.
                int width = r - l;
                int x = 0, y = 0, lineHeight = 0;
                boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                for (int index = 0; index < getChildCount(); index++) {
                    View child = getChildAt(index);
                    if (child.getVisibility() == GONE) continue;
                    int childWidth = child.getMeasuredWidth(), childHeight = child.getMeasuredHeight();
                    int requiredWidth = x + (x > 0 ? spacing : 0) + childWidth;
                    if (x > 0 && requiredWidth > width) {
                        x = 0;
                        y += lineHeight + spacing;
                        lineHeight = 0;
                    }
                    x += x > 0 ? spacing : 0;
                    // Mirrors the left edge: width 300, x 0, child 80 gives left 220.
                    int childLeft = rtl ? width - x - childWidth : x;
                    child.layout(childLeft, y, childLeft + childWidth, y + childHeight);
                    x += childWidth;
                    lineHeight = Math.max(lineHeight, childHeight);
                }
                break;
            }
        }
    }

    /**
     * In mode 1 only MarginLayoutParams pass, so addView converts any other params through
     * generateLayoutParams before the child is stored, which keeps the casts in onMeasure and
     * onLayout valid.
     */
    @Override public boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        switch (mode) {
            case 1:
                return params instanceof MarginLayoutParams;
            default:
                return super.checkLayoutParams(params);
        }
    }
    /**
     * Used when a child is added without params; mode 1 defaults to wrap-content in both
     * directions with zero margins.
     */
    @Override public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        switch (mode) {
            case 1:
                return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            default:
                return super.generateDefaultLayoutParams();
        }
    }
    /**
     * On the addView path this runs only for params that checkLayoutParams rejected, so the result
     * keeps the source's width and height and has zero margins.
     */
    @Override public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        switch (mode) {
            case 1:
                return new MarginLayoutParams(params);
            default:
                return super.generateLayoutParams(params);
        }
    }
    /**
     * Inflation path: in mode 1 the context constructor reads the child's XML width, height and
     * margin attributes.
     */
    @Override public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        switch (mode) {
            case 1:
                return new MarginLayoutParams(getContext(), attrs);
            default:
                return super.generateLayoutParams(attrs);
        }
    }
}
