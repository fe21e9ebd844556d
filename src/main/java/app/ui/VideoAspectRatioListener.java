/*
 * Keeps a container at 16:9 of the observed view's width, capped at 300dp, by posting a height
 * change after layout.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import com.draverio.app.NativeLiveActivity;

public final class VideoAspectRatioListener implements View.OnLayoutChangeListener {
    public final NativeLiveActivity activity;
    public final FrameLayout container;
    public VideoAspectRatioListener(NativeLiveActivity activity, FrameLayout container) { this.activity = activity; this.container = container; }
    @Override public final void onLayoutChange(View v, int left, int top, int right, int bottom, int ol, int ot, int orr, int ob) {
        int MODE_NONE = NativeLiveActivity.MODE_NONE;
        NativeLiveActivity a = activity;
        // For example, a width of 1080px gives 607px unless 300dp is smaller. Posting only a
        // positive, changed height avoids repeated resizes.
        int desiredHeight = Math.min(a.dp(300), (right - left) * 9 / 16);
        if (desiredHeight > 0 && container.getLayoutParams().height != desiredHeight)
            container.post(new ActivityTask(a, container, desiredHeight, 2));
    }
}
