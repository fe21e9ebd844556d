/*
 * Stand-in for a library failure callback (renamed here).
 */
package listeners;

public interface ErrorListener {
    void onError(Exception error);
}
