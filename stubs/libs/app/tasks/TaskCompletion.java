/*
 * Stand-in for Play services tasks' TaskCompletionSource (renamed): complete settles it once.
 */
package app.tasks;

public class TaskCompletion {
    private boolean done;
    private Object result;

    public synchronized boolean complete(Object value) {
        if (done) {
            return false;
        }
        done = true;
        result = value;
        return true;
    }
}
