/*
 * Stand-in for Firebase datatransport's LogSourceMetrics, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package metrics;

import java.util.List;

public class LogBatch {
    public static final int DEFAULT_VALUE = 0;

    public LogBatch(String logSource, List<DroppedEvent> droppedEvents) {
    }
}
