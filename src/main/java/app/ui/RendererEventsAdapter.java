/*
 * Receives WebRTC renderer events for a call screen and passes only the first rendered frame to
 * the activity's main handler; resolution changes are ignored.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.RendererCommon;

public final class RendererEventsAdapter implements RendererCommon.RendererEvents {
    public final NativeCallActivity activity;

    public RendererEventsAdapter(NativeCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFirstFrameRendered() {
        // The work is posted to mainHandler rather than done here, so it runs on that handler's
        // thread and not the one that delivered the renderer event.
        this.activity.mainHandler.post(new ActionRunnable3(6, this));
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
    }
}
