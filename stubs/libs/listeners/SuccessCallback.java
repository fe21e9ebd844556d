/*
 * Stand-in for a library success callback (renamed here).
 */
package listeners;

public interface SuccessCallback {
    void onSuccess(Object result);
}
