/*
 * Stand-in for a renamed library callback type: TextUtil only stores it in a map.
 */
package app.util;

public interface Listener {
}
