/*
 * Stand-in for Firebase Cloud Messaging's service base class (push delivery is a Google service
 * not available here): a plain Service with the two renamed hooks the app's service overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.push.PushMessage;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Called with a received push message.
    public void c(PushMessage message) {
    }

    // Called with a newly issued registration token.
    public void d(String token) {
    }
}
