/*
 * Lazily builds one process-wide holder with an AsyncHandlerFactory. Double-checked locking means
 * concurrent first callers still create only one holder.
 */
package app.concurrent;

public final class SharedExecutorHolder {

    public AsyncHandlerFactory executor;

    public static volatile SharedExecutorHolder instance;

    public static SharedExecutorHolder getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SharedExecutorHolder.class) {
            if (instance == null) {
                SharedExecutorHolder newInstance = new SharedExecutorHolder();
                newInstance.executor = new AsyncHandlerFactory();
                // The executor is set before the volatile write publishes the holder, so readers
                // never see it null.
                instance = newInstance;
            }
            return instance;
        }
    }
}
