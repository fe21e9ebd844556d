/*
 * Stand-in for a renamed library holder that carries an exception in error.
 */
package app.lang;

public class ExceptionHolder {
    public Exception error;
}
