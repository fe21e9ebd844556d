/*
 * Stand-in for a Firebase datatransport critical-section interface, under this renamed name
 * (library internals, not runnable here): only the members the app calls.
 */
package results;

public interface ResultSource {
    Object load();
}
