/*
 * Button that always measures as a square: the width comes from the parent's spec, with a 50dp
 * fallback, and is used for the height too.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class MinSizeButton extends Button {
    /**
     * Used only for its dp conversion when the parent gives no width.
     */
    public final HubPanels scaler;

    public MinSizeButton(HubPanels panels, Activity activity) {
        super(activity);
        this.scaler = panels;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // A size of 0, as with an UNSPECIFIED spec, falls back to 50dp so the button never
        // collapses to nothing.
        if (width == 0) {
            width = this.scaler.dp(50.0f);
        }
        // 1073741824 is MeasureSpec.EXACTLY. Passing the same exact spec for both axes forces
        // height to equal width; for example, a 120px width gives a 120x120 button.
        int exact = View.MeasureSpec.makeMeasureSpec(width, 1073741824);
        super.onMeasure(exact, exact);
    }
}
