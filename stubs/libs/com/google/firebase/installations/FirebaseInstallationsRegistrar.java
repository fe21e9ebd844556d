/*
 * Stand-in for Firebase installations' component registrar (renamed members; no Firebase backend
 * here): its factory makes nothing.
 */
package com.google.firebase.installations;

import e2.t_2;

public class FirebaseInstallationsRegistrar {
    public static Object a(t_2 container) {
        return null;
    }
}
