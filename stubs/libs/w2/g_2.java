/*
 * Stand-in for a Firebase Cloud Messaging executor (R8-renamed): runs each task at once on the
 * calling thread.
 */
package w2;

import java.util.concurrent.Executor;

public class g_2 implements Executor {
    @Override
    public void execute(Runnable runnable) {
        runnable.run();
    }
}
