/*
 * Stand-in for Play services tasks' TaskCompletionSource (renamed): settles once with a result or
 * an exception.
 */
package app.task;

public class TaskCompletion {
    private boolean done;
    private Object result;
    private Exception exception;

    public synchronized void setResult(Object value) {
        if (done) {
            throw new IllegalStateException("Task is already complete");
        }
        done = true;
        result = value;
    }

    public synchronized boolean trySetException(Exception e) {
        if (done) {
            return false;
        }
        done = true;
        exception = e;
        return true;
    }

    public void setException(Exception e) {
        if (!trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
