/*
 * Forwards a view's scroll changes to the code that owns it, ignoring the offsets. Kinds 0 and 1
 * cast the target to the main activity and call updateVisibleImages; kind 0, the main scroll, also
 * counts the advert cards that came on screen (trackImpressions). Any other kind casts it to a
 * UiFactory and calls its host's handleScroll. A target of the wrong type for its kind throws
 * ClassCastException on the first scroll.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final int kind;
    public final Object target;

    public ScrollChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View v, int i, int i2, int i3, int i4) {
        switch (kind) {
            case 0:
                MainActivity target = (MainActivity) this.target;
                target.updateVisibleImages();
                target.trackImpressions();
                break;
            case 1:
                MainActivity target2 = (MainActivity) this.target;
                target2.updateVisibleImages();
                break;
            default:
                ((UiFactory) this.target).host.handleScroll();
                break;
        }
    }
}
