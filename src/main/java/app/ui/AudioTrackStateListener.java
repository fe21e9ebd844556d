/*
 * Receives WebRTC audio track start and stop notifications for a NativeCallActivity; neither
 * callback changes any state.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioTrackStateListener implements JavaAudioDeviceModule.AudioTrackStateCallback {
    public final NativeCallActivity activity;

    @Override
    public final void onWebRtcAudioTrackStart() {
        NativeCallActivity activity = this.activity;
        activity.getClass();
    }

    @Override
    public final void onWebRtcAudioTrackStop() {
        NativeCallActivity activity = this.activity;
        activity.getClass();
    }

    /**
     * The activity is fixed at construction and is the only state this listener holds.
     */
    public AudioTrackStateListener(NativeCallActivity activity) {
        this.activity = activity;
    }
}
