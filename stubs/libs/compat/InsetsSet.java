/*
 * Stand-in for AndroidX core's WindowInsetsCompat implementation (renamed here): reads edge sizes from
 * the platform WindowInsets.
 */
package compat;

import android.graphics.Insets;
import android.os.Build;
import android.view.WindowInsets;

import graphics.EdgeInsets;

public class InsetsSet {
    public final WindowInsets windowInsets;

    public InsetsSet(WindowInsets windowInsets) {
        this.windowInsets = windowInsets;
    }

    public EdgeInsets getInsets(int typeMask) {
        // The compat type bits (status bars 1, navigation bars 2, caption bar 4, IME 8) equal the
        // platform's WindowInsets.Type bits; before API 30 only the system window insets exist.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets insets = windowInsets.getInsets(typeMask);
            return new EdgeInsets(insets.left, insets.top, insets.right, insets.bottom);
        }
        return new EdgeInsets(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
    }
}
