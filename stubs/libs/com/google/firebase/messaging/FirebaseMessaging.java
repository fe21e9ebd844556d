/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging entry point (no Firebase backend here):
 * one shared instance holding no token, with the renamed members the app and the inlined library
 * code use.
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

    public static FirebaseMessaging c() {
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

    // Turns automatic initialization on or off.
    public void h(boolean enabled) {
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
