/*
 * Stand-in for AndroidX core's ViewCompat.setOnApplyWindowInsetsListener (renamed here): passes the
 * view's window insets to the listener and returns the insets it gives back.
 */
package app.compat;

import android.view.View;

import compat.InsetsHolder;
import compat.InsetsListener;

public final class InsetsUtil {
    private InsetsUtil() {
    }

    public static void applyInsets(View view, InsetsListener listener) {
        view.setOnApplyWindowInsetsListener(
                (v, windowInsets) -> listener.applyInsets(new InsetsHolder(windowInsets)).insets.windowInsets);
    }
}
