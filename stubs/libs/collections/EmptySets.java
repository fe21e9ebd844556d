/*
 * Stand-in for Kotlin's EmptySet (renamed): the shared empty set EMPTY.
 */
package collections;

import java.util.Collections;
import java.util.Set;

public final class EmptySets {
    public static final Set<Object> EMPTY = Collections.emptySet();
}
