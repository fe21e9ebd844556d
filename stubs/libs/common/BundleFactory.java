/*
 * Stand-in for small library helpers (renamed): a log tag, a formatted warning, and a completed
 * task, which a stand-in cannot make.
 */
package common;

import android.util.Log;

import tasks.ContactSaveHelper;

public class BundleFactory {
    public static String logTag(String tag) {
        return tag;
    }

    public static void logWarning(String tag, String format, Object arg) {
        Log.w(logTag(tag), String.format(format, arg));
    }

    public static ContactSaveHelper completedTask(Object result) {
        return null;
    }
}
