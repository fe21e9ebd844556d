/*
 * Stand-in for Play services' Preconditions.checkArgument (renamed).
 */
package common;

public class Checks {
    public static void check(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
