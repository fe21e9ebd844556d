/*
 * Stand-in for a Play services API client (renamed) whose log(String) disconnects it with a reason;
 * nothing is connected here, so it does nothing.
 */
package app.api;

public class Logger {
    public void log(String reason) {
    }
}
