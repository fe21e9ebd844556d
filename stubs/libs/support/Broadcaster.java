/*
 * Stand-in for a Firebase Cloud Messaging intent dispatcher (renamed here): sends the intent as a
 * broadcast from the given Context.
 */
package support;

import android.content.Context;
import android.content.Intent;

public class Broadcaster {
    private final Context context;

    public Broadcaster(Context context) {
        this.context = context;
    }

    public void dispatch(Intent intent) {
        context.sendBroadcast(intent);
    }
}
