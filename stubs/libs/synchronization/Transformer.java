/*
 * Stand-in for Firebase datatransport's SynchronizationGuard.CriticalSection, under this renamed
 * name (library internals, not runnable here): only the members the app calls.
 */
package synchronization;

public interface Transformer {
    Object execute();
}
