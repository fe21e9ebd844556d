/*
 * Stand-in for a renamed library exception, built from an error code and a message.
 */
package failures;

public class ErrorResult extends Exception {
    public ErrorResult(Object code, String message) {
        super(message);
    }
}
