/*
 * Stand-in for Kotlin's Intrinsics (renamed): null-safe equality and the null check.
 */
package app.checks;

public final class ArgChecker {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
