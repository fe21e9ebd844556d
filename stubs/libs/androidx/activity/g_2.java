/*
 * Stand-in for an R8-renamed AndroidX activity helper (the back-press action of a component
 * activity): only the static call the app makes.
 */
package androidx.activity;

import android.app.Activity;

public final class g_2 {
    public static void b(Activity activity) {
    }
}
