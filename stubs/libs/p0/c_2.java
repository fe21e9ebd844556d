/*
 * Stand-in for Firebase datatransport's EventStore interface, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package p0;

public interface c_2 {
}
