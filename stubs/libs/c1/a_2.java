/*
 * Stand-in for an R8-renamed library type that is only passed to a constructor and stored.
 */
package c1;

public class a_2 {
}
