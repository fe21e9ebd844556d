/*
 * Holds request settings: a Feature array, an enabled flag, a mode and a parent link. create
 * starts from enabled and mode 0, and derive copies the settings into a child that points back
 * here.
 */
package app.text;

import app.check.Preconditions;
import app.cert.Feature;

public final class RequestBuilder {
    public Feature[] steps;
    public boolean enabled;
    public int mode;
    public Object parent;

    public static RequestBuilder create() {
        RequestBuilder b = new RequestBuilder();
        b.enabled = true;
        b.mode = 0;
        return b;
    }

    public RequestBuilder derive() {
        // derive fails on a builder whose parent is still null, so calling it straight on the
        // result of create fails the check.
        Preconditions.checkArgument("execute parameter required", parent != null);
        Feature[] features = this.steps;
        boolean enabled = this.enabled;
        int mode = this.mode;
        RequestBuilder b = new RequestBuilder();
        b.parent = this;
        b.steps = features;
        // The child is enabled only when steps is non-null; for example, steps null with enabled
        // true gives a child with enabled false.
        b.enabled = features != null && enabled;
        b.mode = mode;
        return b;
    }
}
