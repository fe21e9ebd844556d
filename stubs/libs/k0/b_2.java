/*
 * Stand-in for a Firebase datatransport (dagger-style) Provider, under this obfuscated name
 * (library internals, not runnable here): only the members the app calls.
 */
package k0;

public interface b_2 {
    Object get();
}
