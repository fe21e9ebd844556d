/*
 * Stand-in for Play services tasks' OnSuccessListener (renamed).
 */
package tasks;

public interface TaskListener {
    void handleSuccess(Object result);
}
