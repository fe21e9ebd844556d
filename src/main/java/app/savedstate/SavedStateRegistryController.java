/*
 * Holds restored saved state and an insertion-ordered registry of state providers. Restored
 * bundles are handed out once per key after consumed is set, and providers are linked onto the
 * map's end directly here.
 */
package app.savedstate;

import android.os.Bundle;

import app.linked.LinkedEntry;
import app.linked.LinkedEntryMap;

public final class SavedStateRegistryController {
    public final LinkedEntryMap registry;
    public SavedStateHook savedStateOwner;
    public boolean restored;
    public boolean consumed;
    public Bundle restoredState;
    public boolean started;

    public SavedStateRegistryController() {
        this.registry = new LinkedEntryMap();
        this.started = true;
    }

    /**
     * Requires consumed to be true. Returns null when nothing was restored, else removes the key
     * so a second call for it yields null.
     */
    public final Bundle consumeRestoredStateForKey(String key) {
        if (!this.consumed) {
            throw new IllegalStateException("You can consumeRestoredStateForKey only after" + " super.onCreate of corresponding component");
        }
        Bundle contents = this.restoredState;
        if (contents == null) {
            return null;
        }
        Bundle current = contents.getBundle(key);
        if (this.restoredState != null) {
            this.restoredState.remove(key);
        }
        // Drops the emptied container so later lookups return null at once.
        if (this.restoredState == null || this.restoredState.isEmpty()) {
            this.restoredState = null;
        }
        return current;
    }

    public final void registerSavedStateProvider(String key, StateProvider provider) {
        // Appends the provider at the end of the registry unless the key is already taken.
        LinkedEntryMap map = this.registry;
        LinkedEntry existing = map.getEntry(key);
        Object previous;
        // A key already holding a provider throws below and keeps the original. A new key is
        // linked after the end, or becomes both start and end of an empty map.
        if (existing != null) {
            previous = existing.value;
        } else {
            LinkedEntry entry = new LinkedEntry(key, provider);
            map.size++;
            LinkedEntry last = map.end;
            if (last == null) {
                map.start = entry;
                map.end = entry;
            } else {
                last.next = entry;
                entry.previous = last;
                map.end = entry;
            }
            previous = null;
        }
        if (previous != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
