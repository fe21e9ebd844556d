/*
 * Stand-in for Firebase datatransport's ClientMetrics, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package metrics;

public class DroppedEvents {
    public static int marker;
}
