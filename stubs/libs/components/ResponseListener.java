/*
 * Stand-in for a Firebase components callback (renamed here) that runs work and returns its result.
 */
package components;

public interface ResponseListener {
    Object execute();
}
