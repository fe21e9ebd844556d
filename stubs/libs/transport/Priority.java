/*
 * Stand-in for Firebase datatransport's Priority enum, under this renamed name (library internals,
 * not runnable here): only the members the app calls.
 */
package transport;

public enum Priority {
}
