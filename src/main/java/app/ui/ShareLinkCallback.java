/*
 * Critical section of an event upload attempt made while no network is connected: run under the
 * scheduler lock, it queues a retry of the upload for the same transport context and the same
 * attempt number.
 */
package app.ui;

import events.EventPayload;
import synchronization.Transformer;
import upload.Uploader;

public final class ShareLinkCallback implements Transformer {
    public final Uploader uploader;
    public final EventPayload payload;
    public final int attempt;

    public ShareLinkCallback(Uploader uploader, EventPayload payload, int attempt, int mode) {
        this.uploader = uploader;
        this.payload = payload;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        uploader.retryScheduler.schedule(payload, attempt, false);
        return null;
    }
}
