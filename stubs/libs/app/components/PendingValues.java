/*
 * Stand-in for Firebase components' LazySet (renamed): values once resolved, else the sources
 * waiting to be read.
 */
package app.components;

import app.inject.ValueSource;

import java.util.HashSet;
import java.util.Set;

public class PendingValues {
    public Set<Object> values;
    public final Set<ValueSource> pendingSources = new HashSet<>();
}
