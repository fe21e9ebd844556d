/*
 * Stand-in for Firebase datatransport's EventStoreConfig, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package p0;

public class a_2 {
    public int b;
}
