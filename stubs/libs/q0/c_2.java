/*
 * Stand-in for Firebase datatransport's SynchronizationGuard, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package q0;

public interface c_2 {
}
