/*
 * Stand-in for Play services tasks' OnCanceledListener (R8-renamed).
 */
package z1;

public interface c_2 {
    void d();
}
