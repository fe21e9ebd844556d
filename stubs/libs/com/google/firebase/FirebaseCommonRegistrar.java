/*
 * Stand-in for Firebase common's component registrar (renamed members): makes an installer package
 * name safe for a user-agent string.
 */
package com.google.firebase;

public class FirebaseCommonRegistrar {
    public static String a(String name) {
        return name.replace(' ', '_').replace('/', '_');
    }
}
