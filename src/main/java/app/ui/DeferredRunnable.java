/*
 * When run, opens one of two editors on the HubPanels handler with the stored JSON: kind 0 opens
 * the list editor and any other kind opens the advert editor.
 */
package app.ui;

import org.json.JSONObject;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final HubPanels handler;
    public final JSONObject data;

    public DeferredRunnable(HubPanels handler, JSONObject data, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.data = data;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            this.handler.showAdvertEditor(this.data);
        } else {
            this.handler.showListEditor(this.data);
        }
    }
}
