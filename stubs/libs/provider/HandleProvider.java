/*
 * Stand-in for a renamed credentials-play-services controller: getHandle returns its callback.
 */
package provider;

public class HandleProvider {
    public Object getHandle() {
        return null;
    }
}
