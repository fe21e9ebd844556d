/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging entry point (no Firebase backend here):
 * one shared instance, with the members the app and the inlined library code use. It
 * issues the device a random registration token on request, which nothing delivers pushes to; it
 * keeps no stored token state.
 */
package com.google.firebase.messaging;

import android.content.Context;

import storage.Store;
import support.TokenState;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public App a;
    public Context b;
    public Metadata h;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public static Store d(Context context) {
        return new Store(context);
    }

    // Token subtype of this instance.
    public String e() {
        return "";
    }

    // The stored token, or null when none was issued.
    public TokenState f() {
        return null;
    }

    private String token;

    // The device's registration token, as a task that is already complete.
    public synchronized z1.o_2 getToken() {
        if (token == null) {
            token = java.util.UUID.randomUUID().toString();
        }
        z1.o_2 task = new z1.o_2();
        task.e = token;
        task.c = true;
        return task;
    }

    // Turns automatic initialization on or off.
    public void setAutoInitEnabled(boolean enabled) {
    }

    public static class App {
        public String name;

        public void checkActive() {
        }
    }

    public static class Metadata {
        public String getAppVersion() {
            return null;
        }
    }
}
