/*
 * Stand-in for a renamed credentials-play-services controller: getHandle returns its callback.
 */
package app.holder;

import app.auth.AuthCallback;

public class HandleHolder {
    public AuthCallback getHandle() {
        return null;
    }
}
