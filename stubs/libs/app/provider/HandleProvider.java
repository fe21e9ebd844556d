/*
 * Stand-in for a renamed credentials-play-services controller: getHandle returns its callback.
 */
package app.provider;

import app.auth.AuthCallback;

public class HandleProvider {
    public AuthCallback getHandle() {
        return null;
    }
}
