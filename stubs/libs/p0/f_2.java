/*
 * Stand-in for Firebase datatransport's SQLiteEventStore.Function, under this obfuscated name
 * (library internals, not runnable here): only the members the app calls.
 */
package p0;

public interface f_2 {
    Object apply(Object input);
}
