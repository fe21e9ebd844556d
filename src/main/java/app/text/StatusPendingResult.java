/*
 * Lets a failure Status act as the Result of a pending result: S hands back the same Status, which
 * the return type requires to be a Result.
 */
package app.text;

import app.api.ClientContext;
import app.api.Result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class StatusPendingResult extends BasePendingResult {
    @Override
    public final Result S(Status status) {
        return status;
    }

    public StatusPendingResult(ClientContext clientContext) {
        super(clientContext);
    }
}
