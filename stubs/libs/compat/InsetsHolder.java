/*
 * Stand-in for AndroidX core's WindowInsetsCompat (renamed here): holds the wrapped window insets.
 */
package compat;

import android.view.WindowInsets;

public class InsetsHolder {
    public final InsetsSet insets;

    public InsetsHolder(WindowInsets windowInsets) {
        this.insets = new InsetsSet(windowInsets);
    }
}
