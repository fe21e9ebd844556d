/*
 * Stand-in for a library type (renamed here) that is only a constructor parameter, never used.
 */
package app.net;

public class Session {
}
