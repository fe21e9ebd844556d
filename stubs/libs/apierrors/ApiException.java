/*
 * Stand-in for Play services' resolvable ApiException (renamed): an exception built from a failed
 * Status.
 */
package apierrors;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    public ApiException(Status status) {
        super(String.valueOf(status.b));
    }
}
