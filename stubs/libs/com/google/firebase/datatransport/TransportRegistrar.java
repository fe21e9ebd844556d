/*
 * Stand-in for Firebase datatransport's component registrar (renamed members; no transport backend
 * here): its factories make nothing.
 */
package com.google.firebase.datatransport;

import e2.t_2;

public class TransportRegistrar {
    public static Object a(t_2 container) {
        return null;
    }

    public static Object b(t_2 container) {
        return null;
    }

    public static Object c(t_2 container) {
        return null;
    }
}
