/*
 * Stand-in for Firebase datatransport's GlobalMetrics, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package metrics;

public class Window {
    public Window(TimeWindow storageMetrics) {
    }
}
