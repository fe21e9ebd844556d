/*
 * Stand-in for androidx.concurrent's AbstractResolvableFuture statics (renamed): the null-result
 * sentinel, the state updater and waking the waiters of a state.
 */
package app.future;

import app.concurrent.HandleState;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class Completion {
    public static final Object NULL_RESULT = new Object();
    public static final AtomicReferenceFieldUpdater<HandleState, Object> STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(HandleState.class, Object.class, "value");

    public static void wakeWaiters(HandleState state) {
        synchronized (state) {
            state.notifyAll();
        }
    }
}
