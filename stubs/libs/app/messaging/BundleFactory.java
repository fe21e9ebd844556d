/*
 * Stand-in for a Firebase Cloud Messaging helper (renamed here): opens the library's own
 * preferences file.
 */
package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

public class BundleFactory {
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("firebase-messaging", Context.MODE_PRIVATE);
    }
}
