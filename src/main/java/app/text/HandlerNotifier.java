/*
 * Turns a boolean change into message 1 with the boxed value on the host's Handler, so the host
 * handles it on that handler's thread.
 */
package app.text;

import android.os.Handler;

public final class HandlerNotifier implements BooleanCallback {
    public final NotifyHost host;

    public HandlerNotifier(NotifyHost page) {
        this.host = page;
    }

    @Override
    public final void notifyChanged(boolean value) {
        final NotifyHost host = this.host;
        Handler handler = host.handler;
        handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(value)));
    }
}
