/*
 * Stand-in for a Firebase concurrent executor singleton (R8-renamed).
 */
package f2;

public enum l_2 {
    INSTANCE
}
