/*
 * Stand-in for WebRTC's AudioTrack (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public double volume = 1.0;

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
