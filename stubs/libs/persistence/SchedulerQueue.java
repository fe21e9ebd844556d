/*
 * Stand-in for Firebase datatransport's SQLiteEventStore, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package persistence;

import android.database.sqlite.SQLiteDatabase;

import events.EventPayload;
import k0.b_2;
import metrics.Reason;
import sync.Scheduler;
import transport.Encoding;

public class SchedulerQueue implements EventStore, Scheduler {
    public static final Encoding DEFAULT_ENCODING = new Encoding("proto");

    public EventDatabase.Clock clock;
    public QueueLimits limits;
    public b_2 namespaceProvider;

    public SQLiteDatabase getDatabase() {
        return null;
    }

    public Object inTransaction(Task function) {
        return function.apply(getDatabase());
    }

    public void recordDropped(long count, Reason reason, String logSource) {
    }

    public Object runLocked(Object criticalSection) {
        return null;
    }

    public static Long findContextId(SQLiteDatabase database, EventPayload context) {
        return null;
    }
}
