/*
 * Stand-in for Play services tasks' Task implementation (R8-renamed): a is the lock, c complete,
 * d canceled, e the result and f the failure.
 */
package z1;

import java.util.concurrent.Executor;

public class o_2 {
    public final Object a = new Object();
    public boolean c;
    public boolean d;
    public Object e;
    public Exception f;

    public Object g() {
        synchronized (a) {
            if (!c) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (f != null) {
                throw new g_2(f);
            }
            return e;
        }
    }

    public boolean i() {
        synchronized (a) {
            return c && !d && f == null;
        }
    }

    // Hands the task to the listener on the executor (the stand-in's tasks are complete when
    // handed out).
    public o_2 addOnCompleteListener(Executor executor, d_2 listener) {
        executor.execute(() -> listener.g(this));
        return this;
    }

    public o_2 d(Executor executor, a_2 continuation) {
        return null;
    }
}
