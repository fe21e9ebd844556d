/*
 * Stand-in for Firebase components' ComponentFactory (R8-renamed): creates an instance from the
 * container.
 */
package e2;

public interface e_2 {
    Object c(t_2 container);
}
