/*
 * Stand-in for Firebase datatransport's Priority enum, under this obfuscated name (library
 * internals, not runnable here): only the members the app calls.
 */
package f0;

public enum d_2 {
}
