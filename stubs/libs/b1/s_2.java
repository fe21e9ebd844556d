/*
 * Stand-in for Play services' Preconditions (R8-renamed): the state check.
 */
package b1;

public class s_2 {
    public static void i(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
