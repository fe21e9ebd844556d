/*
 * Stand-in for Firebase datatransport's LogEventDropped.Reason, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package metrics;

public enum Reason {
    REASON_UNKNOWN,
    MESSAGE_TOO_OLD,
    CACHE_FULL,
    PAYLOAD_TOO_BIG,
    MAX_RETRIES_REACHED,
    INVALID_PAYLOD,
    SERVER_ERROR
}
