/*
 * Stand-in for Firebase datatransport's PersistedEvent, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package persistence;

import events.EventHandler;
import events.EventPayload;

public class StoredEvent {
    public StoredEvent(long id, EventPayload context, EventHandler event) {
    }
}
