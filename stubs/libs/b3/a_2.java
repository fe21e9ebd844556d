/*
 * Stand-in for an R8-renamed provider of the application Context (dependency injection).
 */
package b3;

public interface a_2 {
    Object get();
}
