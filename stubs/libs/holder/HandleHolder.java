/*
 * Stand-in for a renamed credentials-play-services controller: getHandle returns its callback.
 */
package holder;

public class HandleHolder {
    public Object getHandle() {
        return null;
    }
}
