/*
 * Stand-in for Firebase components' Component descriptor (R8-renamed): its factory.
 */
package e2;

public class b_2 {
    public e_2 f;
}
