/*
 * Stand-in for Kotlin's KClass (renamed): a class reference the app converts to a Java class.
 */
package reflect;

public interface KClass<T> {
}
