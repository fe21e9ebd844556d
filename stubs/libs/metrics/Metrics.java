/*
 * Stand-in for Firebase datatransport's TimeWindow, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package metrics;

public class Metrics {
    public Metrics(long startMs, long endMs) {
    }
}
