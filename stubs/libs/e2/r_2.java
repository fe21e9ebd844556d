/*
 * Stand-in for Firebase components' Qualified type key (R8-renamed).
 */
package e2;

public class r_2 {
    private final Class<?> type;

    private r_2(Class<?> type) {
        this.type = type;
    }

    public static r_2 a(Class<?> type) {
        return new r_2(type);
    }
}
