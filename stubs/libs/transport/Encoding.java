/*
 * Stand-in for Firebase datatransport's Encoding, under this renamed name (library internals, not
 * runnable here): only the members the app calls.
 */
package transport;

public class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
