/*
 * Performs one of two layout jobs, chosen by target. Zero puts a loading label in the layout and
 * requests the call history, handing the reply to an AdminPageRenderer built for the same layout.
 * Any other value enlarges the layout's tap area through a TouchDelegate set on the activity's
 * tabBar.
 */
package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

/**
 * A {@link Runnable} whose body depends on {@code target}: 0 reloads the call
 * history into the layout, any other value widens the layout's touch area.
 */
public final class LayoutTask implements Runnable {
    public final int target;
    public final MainActivity activity;
    public final LinearLayout layout;

    public LayoutTask(MainActivity activity, LinearLayout layout, int target) {
        this.target = target;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (target != 0) {
            View target = layout;
            // Only while the view is still in the bottom bar: extend its
            // touch area by 4dp above and below.
            if (target.getParent() != activity.bottomBar) return;
            Rect area = new Rect();
            target.getDrawingRect(area);
            // Converts the drawing rect from the view's own coordinates into tabBar coordinates,
            // which the TouchDelegate compares against incoming touch points.
            activity.tabBar.offsetDescendantRectToMyCoords(target, area);
            // If dp(4) returns 12, a rect spanning 0..150 vertically becomes -12..162.
            area.top -= activity.dp(4);
            area.bottom += activity.dp(4);
            activity.tabBar.setTouchDelegate(new TouchDelegate(area, target));
            return;
        }
        // Clearing first replaces any earlier list with a single loading label until the callback
        // fills the layout.
        layout.removeAllViews();
        layout.addView(activity.createTextView(activity.localize("جارٍ التحميل…", "Loading…", "Chargement…"), 11, activity.mutedColor));
        activity.runTask("/api/calls?history=1", new AdminPageRenderer(activity, layout, 3));
    }
}
