/*
 * Stand-in for Play services tasks' OnSuccessListener (R8-renamed).
 */
package z1;

public interface f_2 {
    void e(Object result);
}
