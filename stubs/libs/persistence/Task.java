/*
 * Stand-in for Firebase datatransport's SQLiteEventStore.Function, under this renamed name
 * (library internals, not runnable here): only the members the app calls.
 */
package persistence;

public interface Task {
    Object apply(Object input);
}
