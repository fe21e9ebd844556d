/*
 * Stand-in for Firebase datatransport's DefaultScheduler, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package scheduling;

import events.EventPayload;
import persistence.EventStore;

public class EventScheduler {
    public EventStore eventStore;
    public WorkScheduler workScheduler;

    public interface WorkScheduler {
        void schedule(EventPayload context, int attempt, boolean force);
    }
}
