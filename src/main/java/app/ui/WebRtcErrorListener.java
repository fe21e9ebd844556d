/*
 * Receives WebRTC audio track errors for the call screen. Init, start and runtime failures each
 * arrive in their own callback with a message string, and start failures also carry an error code.
 * Each callback only reads the activity reference and takes no further step. As a result, these
 * errors neither end the call nor show anything to the user.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class WebRtcErrorListener implements JavaAudioDeviceModule.AudioTrackErrorCallback {
    public final NativeCallActivity activity;

    public WebRtcErrorListener(NativeCallActivity nativeCallActivity) {
        this.activity = nativeCallActivity;
    }

    @Override // org.webrtc.audio.JavaAudioDeviceModule.AudioTrackErrorCallback
    public final void onWebRtcAudioTrackError(String str) {
        NativeCallActivity nativeCallActivity = this.activity;
        nativeCallActivity.getClass();
    }

    @Override
    public final void onWebRtcAudioTrackInitError(String str) {
        NativeCallActivity nativeCallActivity = this.activity;
        nativeCallActivity.getClass();
    }

    @Override
    public final void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode, String str) {
        NativeCallActivity nativeCallActivity = this.activity;
        nativeCallActivity.getClass();
    }
}
