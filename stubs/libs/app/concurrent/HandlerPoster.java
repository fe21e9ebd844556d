/*
 * Stand-in for a library Handler subclass (renamed) that posts to a looper.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

public class HandlerPoster extends Handler {
    public HandlerPoster(Looper looper, int kind, boolean async) {
        super(looper);
    }
}
