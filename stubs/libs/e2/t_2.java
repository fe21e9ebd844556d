/*
 * Stand-in for Firebase components' ComponentContainer (R8-renamed): looks up one instance or the
 * set of instances of a type.
 */
package e2;

import java.util.Set;

public interface t_2 {
    Object a(Class<?> type);

    Set<?> c(r_2 type);
}
