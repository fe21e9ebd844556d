/*
 * Stand-in for Play services tasks' RuntimeExecutionException (R8-renamed).
 */
package z1;

public class g_2 extends RuntimeException {
    public g_2(Throwable cause) {
        super(cause);
    }
}
