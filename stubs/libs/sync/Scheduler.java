/*
 * Stand-in for Firebase datatransport's SynchronizationGuard, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package sync;

public interface Scheduler {
}
