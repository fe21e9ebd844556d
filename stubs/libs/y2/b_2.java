/*
 * Stand-in for Firebase platform-info's user-agent publisher (R8-renamed): the library versions and
 * the shared registrar.
 */
package y2;

import java.util.Set;

public class b_2 {
    private final Set<?> versions;
    private final c_2 registrar;

    public b_2(Set<?> versions, c_2 registrar) {
        this.versions = versions;
        this.registrar = registrar;
    }
}
