/*
 * Stand-in for a Play services API type (renamed here) that is only passed to a constructor and
 * stored.
 */
package calls;

public class CallTarget {
}
