/*
 * Creates Handlers that post asynchronous messages, using the public factory on newer platforms
 * and reflection otherwise.
 */
package app.concurrent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.threading.PoolThreadFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;

public final class AsyncHandlerFactory {

    public final Object lock;
    public volatile Handler handler;

    public AsyncHandlerFactory() {
        this.lock = new Object();
        Executors.newFixedThreadPool(4, new PoolThreadFactory(1));
    }

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Handler.createAsync(looper);
        }
        // Older platforms only expose the async constructor through reflection.
        try {
            Class[] paramTypes = {Looper.class, Handler.Callback.class, boolean.class};
            // Passing true as the last argument marks messages async, so Looper sync barriers do
            // not hold them back.
            Constructor<Handler> ctor = Handler.class.getDeclaredConstructor(paramTypes);
            return ctor.newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            return new Handler(looper);
        } catch (InvocationTargetException ignored) {
            return new Handler(looper);
        }
    }
}
