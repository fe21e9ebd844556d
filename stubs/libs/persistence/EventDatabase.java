/*
 * Stand-in for Firebase datatransport's SQLiteEventStore, under this renamed name (library
 * internals, not runnable here): only the members the app calls.
 */
package persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import metrics.DropReason;

public class EventDatabase implements EventStore {
    public Clock clock;
    public QueueLimits config;

    public SQLiteDatabase getDatabase() {
        return null;
    }

    public void recordDropped(long count, DropReason reason, String logSource) {
    }

    public static Object readCursor(Cursor cursor, Task function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }

    public Object runQuery(Task function) {
        return function.apply(getDatabase());
    }

    public interface Clock {
        long getTime();
    }
}
