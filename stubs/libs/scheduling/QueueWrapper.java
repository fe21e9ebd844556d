/*
 * Stand-in for a Firebase datatransport class holding its event store, under this renamed name
 * (library internals, not runnable here): only the members the app calls.
 */
package scheduling;

import persistence.EventStore;

public class QueueWrapper {
    public EventStore store;
}
