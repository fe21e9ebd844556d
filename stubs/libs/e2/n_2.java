/*
 * Stand-in for Firebase components' Lazy (R8-renamed): holds no value here.
 */
package e2;

public class n_2 {
    public Object get() {
        return null;
    }
}
