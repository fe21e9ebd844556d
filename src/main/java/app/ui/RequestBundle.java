/*
 * The event transport's request object, in the two roles that share this name: the upload request
 * that SwitchCallback.send posts (its URL in target, an optional API key and the event record
 * payload), and the work scheduler that event-store maintenance hands each active transport
 * context to.
 */
package app.ui;

import transport.EventPayload;

public abstract class RequestBundle {
    public Object target;
    public Object apiKey;
    public Object payload;

    public abstract void schedule(EventPayload context, int attempt, boolean force);
}
