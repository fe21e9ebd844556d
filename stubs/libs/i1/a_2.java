/*
 * Stand-in for Play services' Tasks.forResult (R8-renamed): the result is not used by callers, so
 * nothing is built.
 */
package i1;

public class a_2 {
    public static void B(Object result) {
    }
}
