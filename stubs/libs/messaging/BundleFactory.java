/*
 * Stand-in for Firebase Cloud Messaging helpers (renamed here): the library's preferences file and
 * Tasks.forResult, whose result callers do not use.
 */
package messaging;

import android.content.Context;
import android.content.SharedPreferences;

public class BundleFactory {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("firebase-messaging", Context.MODE_PRIVATE);
    }

    public static void resultOf(Object result) {
    }
}
