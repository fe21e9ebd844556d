/*
 * Stand-in for WebRTC's JavaAudioDeviceModule (native library, not runnable here): only the members the app calls.
 */
package org.webrtc.audio;

import android.content.Context;
import android.media.AudioAttributes;

/**
 * Builder setters ignore their arguments, so no callback ever fires, unlike WebRTC, whose builder
 * hands them to the module it creates.
 */
public class JavaAudioDeviceModule {
    JavaAudioDeviceModule() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public void release() {
    }

    public static class Builder {
        Builder() {
        }

        public Builder setAudioAttributes(AudioAttributes audioAttributes) {
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback callback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    public enum AudioTrackStartErrorCode {
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }
}
