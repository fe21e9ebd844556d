/*
 * Stand-in for Play services tasks' TaskCompletionSource (R8-renamed), only constructed and handed on.
 */
package z1;

public class i_2 {
}
