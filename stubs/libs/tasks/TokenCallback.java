/*
 * Stand-in for Play services tasks' SuccessContinuation (renamed): maps a result to a new task.
 */
package tasks;

public interface TokenCallback {
    ContactSaveHelper registerToken(Object result);
}
