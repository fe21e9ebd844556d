/*
 * Stand-in for Play services tasks' OnFailureListener (R8-renamed).
 */
package z1;

public interface e_2 {
    void f(Exception exception);
}
