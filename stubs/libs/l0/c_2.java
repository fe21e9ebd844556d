/*
 * Stand-in for Firebase datatransport's LogEventDropped.Reason, under this obfuscated name
 * (library internals, not runnable here): only the members the app calls.
 */
package l0;

public enum c_2 {
    INVALID_PAYLOD
}
