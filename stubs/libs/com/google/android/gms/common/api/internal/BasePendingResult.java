/*
 * Stand-in for Play services' BasePendingResult (R8-renamed members): d is the lock, e the latch that
 * opens when a result is set, g the listener reference, h the result and j the consumed flag.
 */
package com.google.android.gms.common.api.internal;

import app.api.ClientContext;
import app.api.Result;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public abstract class BasePendingResult {
    public final Object d = new Object();
    public final CountDownLatch e = new CountDownLatch(1);
    public final AtomicReference<Object> g = new AtomicReference<>();
    public Result h;
    public boolean j;

    public BasePendingResult(ClientContext clientContext) {
    }

    public abstract Result S(Status status);

    public final void T(Status status) {
        synchronized (d) {
            if (!U()) {
                h = S(status);
                e.countDown();
            }
        }
    }

    public final boolean U() {
        return e.getCount() == 0;
    }
}
