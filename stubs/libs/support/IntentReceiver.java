/*
 * Stand-in for Firebase Cloud Messaging's wake-lock holder (renamed here; no wake lock is taken):
 * finishing an intent does nothing.
 */
package support;

import android.content.Intent;

public class IntentReceiver {
    public static void finish(Intent intent) {
    }
}
