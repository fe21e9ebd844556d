/*
 * SDP observer that applies a freshly created session description as the local description of the
 * call's peer connection. The constructor fixes how the call activity is reached: directly in mode
 * 0, or through a CallSdpObserver in mode 1. Both branches then act identically, and the activity
 * given to the superclass is the same one used here.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.SessionDescription;

public final class LocalDescriptionCallback extends SdpObserverBase {
    public final int mode;
    public final Object target;

    public LocalDescriptionCallback(CallSdpObserver observer) {
        super(observer.activity);
        this.mode = 1;
        this.target = observer;
    }

    public LocalDescriptionCallback(NativeCallActivity nativeCallActivity) {
        super(nativeCallActivity);
        this.mode = 0;
        this.target = nativeCallActivity;
    }

    @Override
    public final void onCreateSuccess(SessionDescription sessionDescription) {
        switch (this.mode) {
            case 0:
                NativeCallActivity nativeCallActivity = (NativeCallActivity) this.target;
                // A result arriving after the connection is gone or the call has finished is
                // dropped instead of applied.
                if (nativeCallActivity.peerConnection != null && !nativeCallActivity.isFinished) {
                    sessionDescription.type.canonicalForm();
                    // The success observer gets the activity and the same description for the
                    // outcome of setLocalDescription.
                    nativeCallActivity.peerConnection.setLocalDescription(new SdpSetSuccessObserver(nativeCallActivity, sessionDescription), sessionDescription);
                    return;
                }
                return;
            default:
                // Reaches the call activity through the wrapped observer, then follows the same
                // checks as mode 0.
                NativeCallActivity nativeCallActivity2 = ((CallSdpObserver) this.target).activity;
                if (nativeCallActivity2.peerConnection != null && !nativeCallActivity2.isFinished) {
                    sessionDescription.type.canonicalForm();
                    nativeCallActivity2.peerConnection.setLocalDescription(new SdpSetSuccessObserver(nativeCallActivity2, sessionDescription), sessionDescription);
                    return;
                }
                return;
        }
    }
}
