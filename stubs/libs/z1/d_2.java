/*
 * Stand-in for Play services tasks' OnCompleteListener (R8-renamed).
 */
package z1;

public interface d_2 {
    void g(o_2 task);
}
