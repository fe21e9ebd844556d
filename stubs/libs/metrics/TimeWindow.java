/*
 * Stand-in for Firebase datatransport's StorageMetrics, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package metrics;

public class TimeWindow {
    public TimeWindow(long currentCacheSizeBytes, long maxCacheSizeBytes) {
    }
}
