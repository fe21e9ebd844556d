/*
 * Stand-in for Firebase datatransport's ClientMetrics, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package metrics;

import java.util.List;

public class LogResult {
    public LogResult(Metrics metrics, List<LogBatch> batches, Window window, String namespace) {
    }
}
