/*
 * Stand-in for a Firebase datatransport class, under this obfuscated name, used only as a
 * parameter type (library internals, not runnable here): only the members the app calls.
 */
package z0;

public class f_2 {
}
