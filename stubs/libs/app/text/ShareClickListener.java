/*
 * Stand-in for renamed Play services client-connection internals: its logger, the sign-out action
 * onShare and select by index.
 */
package app.text;

import app.api.Logger;

public class ShareClickListener {
    public Logger logger;

    public void onShare() {
    }

    public void select(int index) {
    }
}
