/*
 * Stand-in for Kotlin's UNINITIALIZED_VALUE marker (renamed): the single INSTANCE Lazy compares
 * against.
 */
package app.util;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();
}
