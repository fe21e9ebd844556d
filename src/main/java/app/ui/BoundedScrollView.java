/*
 * A ScrollView whose height cap depends on the owner that built it: holder keeps that owner, and
 * mode selects how onMeasure reads it. Mode 0 caps a MessagePreviewList, and mode 1 caps a
 * NotificationsPanel only when it is embedded. The cap reaches ScrollView as an AT_MOST height
 * spec.
 */
package app.ui;

import android.app.Activity;
import android.widget.ScrollView;

import com.draverio.app.MainActivity;

public final class BoundedScrollView extends ScrollView {
    public final Object holder;
    public final int mode;

    public BoundedScrollView(NotificationsPanel panel, Activity activity) {
        super(activity);
        mode = 1;
        holder = panel;
    }

    public BoundedScrollView(MessagePreviewList list) {
        super((MainActivity) list.activityHolder.target);
        mode = 0;
        holder = list;
    }

    // Caps the height at a fraction of the screen height.
    @Override public final void onMeasure(int widthSpec, int heightSpec) {
        switch (mode) {
            case 0: {
                MessagePreviewList list = (MessagePreviewList) holder;
                MainActivity activity = (MainActivity) list.activityHolder.target;
                int maximumHeight = activity.getResources().getDisplayMetrics().heightPixels * 55 / 100;
                int mode = MeasureSpec.getMode(heightSpec);
                int size = MeasureSpec.getSize(heightSpec);
                // An unbounded parent gets 55% of the screen. Otherwise the offered height less 53
                // dp is floored at 80 dp and capped at 55%. Example: screen 2000 px, offered 1200
                // px, 3 px per dp gives max(240, 1041) = 1041, then min(1100, 1041) = 1041.
                int height = mode == MeasureSpec.UNSPECIFIED ? maximumHeight
                        : Math.min(maximumHeight, Math.max(list.dpToPx(80), size - list.dpToPx(53)));
                super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                break;
            }
            default: {
                NotificationsPanel panel = (NotificationsPanel) holder;
                // A non-embedded panel keeps the parent's spec unchanged. An embedded one gets the
                // smaller of 330 dp and 37% of the screen height, which replaces any limit from
                // the parent.
                int height = heightSpec;
                if (panel.embedded) {
                    int maximumHeight = panel.dp(330);
                    MainActivity activity = (MainActivity) panel.host.target;
                    int screenMaximum = activity.getResources().getDisplayMetrics().heightPixels * 37 / 100;
                    height = MeasureSpec.makeMeasureSpec(Math.min(maximumHeight, screenMaximum), MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, height);
                break;
            }
        }
    }
}
