/*
 * Stand-in for Play services' PlatformVersion (R8-renamed): whether the device runs Android 8.0
 * (API 26) or later.
 */
package g1;

import android.os.Build;

public class b_2 {
    public static boolean d() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
