/*
 * Stand-in for Play services tasks' TaskCompletionSource (renamed): settles once with a result or
 * an exception.
 */
package tasks;

public class TaskCompletion {
    private boolean done;
    private Object result;
    private Exception exception;

    public synchronized boolean complete(Object value) {
        if (done) {
            return false;
        }
        done = true;
        result = value;
        return true;
    }

    public void setResult(Object value) {
        if (!complete(value)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public synchronized void setException(Exception e) {
        if (done) {
            throw new IllegalStateException("Task is already complete");
        }
        done = true;
        exception = e;
    }
}
