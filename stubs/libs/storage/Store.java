/*
 * Stand-in for Firebase Cloud Messaging's token store (renamed here): a preferences file and the key
 * a token is saved under.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

public class Store {
    public final SharedPreferences preferences;

    public Store(Context context) {
        this.preferences = context.getSharedPreferences("firebase-messaging-store", Context.MODE_PRIVATE);
    }

    public static String tokenKey(String subtype, String senderId) {
        return subtype + "|token|" + senderId;
    }
}
