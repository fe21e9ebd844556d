/*
 * Stand-in for Firebase Cloud Messaging's token-deletion runnable (R8-renamed; no Firebase backend
 * to call): does nothing when run.
 */
package w2;

import com.google.firebase.messaging.FirebaseMessaging;

public class n_2 implements Runnable {
    public n_2(FirebaseMessaging messaging, Object completion, int mode) {
    }

    @Override
    public void run() {
    }
}
