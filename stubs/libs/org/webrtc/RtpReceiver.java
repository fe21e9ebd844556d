/*
 * Stand-in for WebRTC's RtpReceiver (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    public RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
