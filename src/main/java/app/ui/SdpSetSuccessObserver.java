/*
 * onSetSuccess builds nested JSON through NativeCallActivity.buildJson from alternating key and
 * value arrays: op description, the call id, and an sdp object holding type and text. It sends
 * that with a new RequestHandler(4).
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.SessionDescription;

/**
 * Sends the applied session description to the peer over the signalling channel.
 */
public final class SdpSetSuccessObserver extends SdpObserverBase {
    public final SessionDescription description;
    public final NativeCallActivity activity;

    public SdpSetSuccessObserver(NativeCallActivity activity, SessionDescription description) {
        super(activity);
        this.activity = activity;
        this.description = description;
    }

    @Override
    public void onSetSuccess() {
        // canonicalForm gives the lowercase type name, such as offer or answer, used in SDP JSON.
        activity.sendSignal(
                NativeCallActivity.buildJson(new Object[] {"op", "description", "id", activity.callId,
                        "sdp", NativeCallActivity.buildJson(new Object[] {"type", description.type.canonicalForm(),
                                "sdp", description.description})}),
                new RequestHandler(4));
    }
}
