/*
 * Stand-in for Play services' Status (R8-renamed members): b is the status code, d the resolution,
 * g and i the interrupted and timeout constants.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

import app.api.Result;

public final class Status implements Result {
    public static final Status g = new Status(14);
    public static final Status i = new Status(15);

    public final int b;
    public PendingIntent d;

    public Status(int b) {
        this.b = b;
    }
}
