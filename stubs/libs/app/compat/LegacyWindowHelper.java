/*
 * Stand-in for AndroidX core's WindowCompat (pre-API 30 implementation, renamed here): edge-to-edge
 * switch through the decor view's system UI layout flags.
 */
package app.compat;

import android.view.View;
import android.view.Window;

public final class LegacyWindowHelper {
    private LegacyWindowHelper() {
    }

    public static void setDecorFits(Window window, boolean decorFitsSystemWindows) {
        View decorView = window.getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(decorFitsSystemWindows ? visibility & ~layoutFlags : visibility | layoutFlags);
    }
}
