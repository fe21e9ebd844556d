/*
 * Stand-in for Play services' ResolvableApiException (renamed): a failed Status that carries a
 * resolution.
 */
package app.api;

import com.google.android.gms.common.api.Status;

public class ResolvableApiException extends ApiException {
    public ResolvableApiException(Status status) {
        super(status);
    }
}
