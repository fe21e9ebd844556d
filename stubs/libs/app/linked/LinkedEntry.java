/*
 * Stand-in for androidx.arch.core's SafeIterableMap entry (renamed).
 */
package app.linked;

/**
 * Doubly linked map entry; unlike the androidx entry, it lacks equals and hashCode.
 */
public class LinkedEntry {
    public final String key;
    public final Object value;
    public LinkedEntry next;
    public LinkedEntry previous;

    public LinkedEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
