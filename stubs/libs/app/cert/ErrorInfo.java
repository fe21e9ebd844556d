/*
 * Stand-in for Play services' ConnectionResult (renamed): built from an error code.
 */
package app.cert;

public class ErrorInfo {
    public ErrorInfo(int code) {
    }
}
