/*
 * Caches the result of the initializer's a() from the first getValue. The UninitializedValue
 * marker means unset and is checked once before the lock and again under it.
 */
package app.util;

import app.checks.ArgChecker;

import androidx.lifecycle.s_2;

import java.io.Serializable;

public final class Lazy implements Serializable {
    public s_2 initializer;
    public volatile Object value;
    public final Object lock;

    public Lazy(s_2 initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    public Object getValue() {
        Object contents = this.value;
        if (contents != UninitializedValue.INSTANCE) {
            return contents;
        }
        synchronized (this.lock) {
            contents = this.value;
            if (contents != UninitializedValue.INSTANCE) {
                return contents;
            }
            s_2 action = this.initializer;
            ArgChecker.checkNotNull(action);
            // If a() throws, value stays unset and the initializer is kept, so the next call
            // retries.
            this.value = action.a();
            contents = this.value;
            // Cleared after success so the initializer can be collected.
            this.initializer = null;
            return contents;
        }
    }

    @Override
    public String toString() {
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
