/*
 * Stand-in for a renamed AndroidX Credentials exception, built from a message and an error type.
 */
package errors;

public class ErrorResult extends Exception {
    public ErrorResult(String message, int type) {
        super(message);
    }
}
