/*
 * Stand-in for Play services' RemoteCall (R8-renamed): runs a call on a client for a task source.
 */
package a1;

public interface j_2 {
    void accept(Object client, Object taskSource);
}
