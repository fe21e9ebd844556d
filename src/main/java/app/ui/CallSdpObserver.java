/*
 * Observes the result of setting an SDP description for a call. Success posts an ActionRunnable2
 * carrying the SDP and renegotiate flag to the activity's main handler. Failure clears
 * permissionsRequested before the base class handles the error.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

public final class CallSdpObserver extends SdpObserverBase {

    public final NativeCallActivity activity;
    public final String sdp;
    public final boolean renegotiate;

    public CallSdpObserver(NativeCallActivity activity, String sdp, boolean renegotiate) {
        super(activity);
        this.activity = activity;
        this.sdp = sdp;
        this.renegotiate = renegotiate;
    }

    @Override
    public final void onSetSuccess() {
        activity.mainHandler.post(new ActionRunnable2(this,sdp,renegotiate,1));
    }

    @Override
    public final void onSetFailure(String error) {
        this.activity.permissionsRequested=false;
        super.onSetFailure(error);
    }
}
