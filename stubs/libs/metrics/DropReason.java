/*
 * Stand-in for Firebase datatransport's LogEventDropped.Reason, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package metrics;

public enum DropReason {
    MESSAGE_TOO_OLD
}
