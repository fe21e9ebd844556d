/*
 * Stand-in for Firebase Cloud Messaging's notification-delegate helper (renamed here): hands
 * notification posting to Google Play services or takes it back.
 */
package app.notify;

import android.app.NotificationManager;

public class NotificationDelegates {
    public static void enableProxy(NotificationManager manager) {
        manager.setNotificationDelegate("com.google.android.gms");
    }

    public static void disableProxy(NotificationManager manager) {
        manager.setNotificationDelegate(null);
    }
}
