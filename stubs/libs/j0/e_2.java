/*
 * Stand-in for Firebase datatransport's TransportBackend, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package j0;

public interface e_2 {
}
