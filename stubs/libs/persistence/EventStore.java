/*
 * Stand-in for Firebase datatransport's EventStore interface, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package persistence;

public interface EventStore {
}
