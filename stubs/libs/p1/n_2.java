/*
 * Stand-in for a Play services service proxy (R8-renamed), only cast to.
 */
package p1;

public class n_2 extends a_2 {
}
