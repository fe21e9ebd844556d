/*
 * Stand-in for Firebase datatransport's LogEventDropped, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package metrics;

public class DroppedEvent {
    public DroppedEvent(long eventsDroppedCount, Reason reason) {
    }
}
