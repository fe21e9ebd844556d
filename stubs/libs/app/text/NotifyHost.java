/*
 * Stand-in for a renamed library host that owns the Handler HandlerNotifier posts to.
 */
package app.text;

import android.os.Handler;

public class NotifyHost {
    public Handler handler;
}
