/*
 * Stand-in for Firebase datatransport's SynchronizationException, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package sync;

public class SyncException extends RuntimeException {
}
