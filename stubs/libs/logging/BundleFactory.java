/*
 * Stand-in for Firebase datatransport's Logging helper, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package logging;

import android.util.Log;

public class BundleFactory {
    public static String sProcessGlobalTag(String tag) {
        return tag;
    }

    public static void debugLog(String tag, String format, Object arg) {
        Log.d(tag, String.format(format, arg));
    }

    public static void errorLog(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
