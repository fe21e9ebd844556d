/*
 * Adapts three kinds of target to Executor, choosing by kind: 0 posts to an Android Handler, 1
 * wraps the command in a PrioritizedRunnable with priority 2 and passes it to another Executor,
 * and any other kind posts to a HandlerPoster.
 */
package app.text;

import android.os.Handler;
import android.os.Looper;

import app.concurrent.HandlerPoster;
import app.concurrent.PrioritizedRunnable;

import java.util.concurrent.Executor;

public final class ExecutorAdapter implements Executor {
    public final int kind;
    public final Object target;

    /**
     * The caller must pair kind with a target of the matching type, or execute throws
     * ClassCastException.
     */
    public ExecutorAdapter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }


    @Override
    public final void execute(Runnable command) {
        switch (this.kind) {
            case 0:
                ((Handler) this.target).post(command);
                break;
            case 1:
                ((Executor) this.target).execute(new PrioritizedRunnable(command, 2));
                break;
            default:
                ((HandlerPoster) this.target).post(command);
                break;
        }
    }

    /**
     * The no-arg instance posts every command to a HandlerPoster on the main looper.
     */
    public ExecutorAdapter() {
        this.kind = 2;
        this.target = new HandlerPoster(Looper.getMainLooper(), 4, false);
    }
}
