/*
 * Stand-in for Firebase components' Component descriptor (renamed here; no component runtime here):
 * only the constructor the app's helpers call.
 */
package components;

import java.util.Set;

public class Component {
    public Component(String name, Set<ProfileClickListener> provided, Set<Dependency> dependencies,
            int instantiation, int type, Object factory, Set<Class<?>> publishedEvents) {
    }
}
