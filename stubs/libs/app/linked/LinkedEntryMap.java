/*
 * Stand-in for androidx.arch.core's SafeIterableMap (renamed): a linked list of entries.
 */
package app.linked;

public class LinkedEntryMap {
    public LinkedEntry start;
    public LinkedEntry end;
    public int size;

    public LinkedEntry getEntry(String key) {
        for (LinkedEntry entry = start; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }
}
