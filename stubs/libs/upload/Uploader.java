/*
 * Stand-in for Firebase datatransport's Uploader, under this renamed name (library internals, not
 * runnable here): only the members the app calls.
 */
package upload;

import android.content.Context;

import events.EventPayload;
import persistence.EventStore;
import scheduling.EventScheduler;
import sync.Scheduler;

public class Uploader {
    public Context context;
    public EventStore eventStore;
    public Scheduler scheduler;
    public EventScheduler.WorkScheduler retryScheduler;

    public void uploadNow(EventPayload context, int attempt) {
    }
}
