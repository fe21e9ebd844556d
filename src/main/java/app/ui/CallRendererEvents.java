/*
 * Receives WebRTC renderer events for the remote video of a call. The first rendered frame is
 * passed to the activity's main handler, which marks the remote video active and redraws the call
 * screen; resolution changes are ignored.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.RendererCommon;

public final class CallRendererEvents implements RendererCommon.RendererEvents {
    public final NativeCallActivity activity;

    public CallRendererEvents(NativeCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstFrameRendered() {
        this.activity.mainHandler.post(new ActionRunnable3(5, this));
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
    }
}
