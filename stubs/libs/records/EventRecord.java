/*
 * Stand-in for Firebase datatransport CCT's BatchedLogRequest, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package records;

public class EventRecord {
}
