/*
 * Stand-in for Firebase datatransport's SynchronizationGuard.CriticalSection, under this
 * obfuscated name (library internals, not runnable here): only the members the app calls.
 */
package q0;

public interface b_2 {
    Object b();
}
