/*
 * Forwards a JSON payload to UiFactory.dispatchIfActive under an event name chosen by kind: 0
 * sends "friend-toggle", 1 sends "person-menu", and any other value sends "people-filters".
 */
package app.ui;

import org.json.JSONObject;

public final class PeopleMenuRunnable implements Runnable {
    public final int kind;
    public final UiFactory sink;
    public final JSONObject payload;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                JSONObject data = this.payload;
                sink.dispatchIfActive("friend-toggle", data);
                return;
            }
            case 1: {
                JSONObject data = this.payload;
                sink.dispatchIfActive("person-menu", data);
                return;
            }
            default: {
                JSONObject data = this.payload;
                sink.dispatchIfActive("people-filters", data);
                return;
            }
        }
    }

    /**
     * The int argument comes last and becomes kind, which is fixed for the instance, so one
     * runnable always sends the same event name.
     */
    public PeopleMenuRunnable(UiFactory sink, JSONObject data, int n) {
        this.kind = n;
        this.sink = sink;
        this.payload = data;
    }
}
