/*
 * Routes a finished Status to one of two jobs, chosen by which constructor built the dispatcher.
 * Kind 0 drops a pending result from the AppState entries map once it completes. Kind 1 settles a
 * TaskCompletion from the status: a success status consumes the BasePendingResult (a one-time take
 * under its lock) and completes the task, and a failure status fails the task with an API
 * exception.
 */
package app.text;

import app.api.ApiException;
import app.api.Result;
import app.api.ResolvableApiException;
import app.check.Preconditions;
import app.menu.AppUtils;
import app.net.Session;
import app.state.AppState;
import app.task.TaskCompletion;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class ResultDispatcher {
    // 0: drops the pending result from the state's entries; 1: forwards the status to the task
    public final int kind;
    public final Object pending;
    /**
     * Holds the AppState for kind 0 and the TaskCompletion for kind 1; deliver casts it to match
     * kind.
     */
    public final Object target;

    public ResultDispatcher(AppState appState, BasePendingResult basePendingResult) {
        this.kind = 0;
        this.target = appState;
        this.pending = basePendingResult;
    }


    public final void deliver(Status result) {
        switch (this.kind) {
            case 0:
                ((Map) ((AppState) this.target).entries).remove((BasePendingResult) this.pending);
                break;
            default:
                // Codes of zero or below count as success, so code 0 takes this branch. A positive
                // code fails the task, with ResolvableApiException when result.d is non-null and
                // ApiException otherwise.
                if (result.b <= 0) {
                    TaskCompletion taskCompletionSource = (TaskCompletion) this.target;
                    BasePendingResult castResult = (BasePendingResult) this.pending;
                    Preconditions.checkState("Result has already been consumed.", !castResult.j);
                    try {
                        // A zero timeout only polls the latch; if it has not counted down yet,
                        // Status.i is forced in so a result exists before it is taken.
                        if (!castResult.e.await(0, TimeUnit.MILLISECONDS)) {
                            castResult.T(Status.i);
                        }
                    } catch (InterruptedException e) {
                        // If the thread is interrupted while polling, Status.g is forced in
                        // instead.
                        castResult.T(Status.g);
                    }
                    Preconditions.checkState("Result is not ready.", castResult.U());


                    Result value;
                    // Checks run again under lock d because another thread may take the result
                    // between the first checks and here. Clearing h and setting j together means a
                    // second deliver fails the consumed check.
                    synchronized (castResult.d) {
                        Preconditions.checkState("Result has already been consumed.", !castResult.j);
                        Preconditions.checkState("Result is not ready.", castResult.U());
                        value = castResult.h;
                        castResult.h = null;
                        castResult.j = true;
                    }
                    if (castResult.g.getAndSet(null) != null) {
                        throw new ClassCastException();
                    }
                    Preconditions.checkNotNull(value);
                    // The task completes with null; the taken value is only checked to be
                    // non-null.
                    taskCompletionSource.setResult(null);
                } else {
                    ((TaskCompletion) this.target).setException(result.d != null ? new ResolvableApiException(result) : new ApiException(result));
                }

                break;
        }
    }


    public ResultDispatcher(AppUtils callback, TaskCompletion taskCompletionSource, Session recordingTask3) {
        this.kind = 1;
        this.pending = callback;
        this.target = taskCompletionSource;
    }
}
