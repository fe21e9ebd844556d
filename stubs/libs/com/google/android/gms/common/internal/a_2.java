/*
 * Stand-in for Play services' BaseGmsClient (R8-renamed): q() returns the connected service
 * interface, which a stand-in never has.
 */
package com.google.android.gms.common.internal;

public class a_2 {
    public Object q() {
        return null;
    }
}
