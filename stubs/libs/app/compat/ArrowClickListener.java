/*
 * Stand-in for AndroidX core's WindowCompat (API 30+ implementation, renamed here): edge-to-edge switch.
 */
package app.compat;

import android.view.Window;

public final class ArrowClickListener {
    private ArrowClickListener() {
    }

    public static void setDecorFits(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
