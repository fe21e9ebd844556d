/*
 * Stand-in for androidx.concurrent's future state (renamed): value is set once by Completion.
 */
package app.concurrent;

public class HandleState {
    public volatile Object value;
}
