/*
 * Reacts to a dialog closing in one of two ways picked by kind: kind 0 treats payload as the
 * activity and calls animateFab(false), and any other kind treats payload as a one-element
 * OsmMapView array and tears that map down.
 */
package app.ui;

import android.content.DialogInterface;

import com.draverio.app.MainActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object payload;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.payload;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                activity.animateFab(false);
                return;
            }
            default: {
                // The slot may still be null when the dialog closes, and then nothing is torn
                // down; a payload of the wrong type for its kind throws ClassCastException.
                OsmMapView map = ((OsmMapView[]) this.payload)[0];
                if (map != null) {
                    map.destroyed = true;
                    map.executor.shutdownNow();
                    map.tileCache.clear();
                    return;
                }
                return;
            }
        }
    }

    public DismissHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
