/*
 * Stand-in for Play services tasks' OnCompleteListener (renamed).
 */
package tasks;

public interface SuccessCallback {
    void cancelTask(ContactSaveHelper task);
}
