/*
 * Stand-in for Play services' ApiException (renamed): an exception built from a failed Status.
 */
package apierrors;

import com.google.android.gms.common.api.Status;

public class PlainException extends Exception {
    public PlainException(Status status) {
        super(String.valueOf(status.b));
    }
}
