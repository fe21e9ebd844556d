/*
 * Stand-in for Firebase Cloud Messaging's token-deletion runnable (renamed here; no Firebase
 * backend to call): does nothing when run.
 */
package app.messaging;

import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseTokenTask implements Runnable {
    public FirebaseTokenTask(FirebaseMessaging messaging, Object completion, int mode) {
    }

    @Override
    public void run() {
    }
}
