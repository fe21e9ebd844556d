/*
 * Stand-in for Play services tasks' Continuation (R8-renamed).
 */
package z1;

public interface a_2 {
    Object d(o_2 task) throws Exception;
}
