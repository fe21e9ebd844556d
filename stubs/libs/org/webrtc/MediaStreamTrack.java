/*
 * Stand-in for WebRTC's MediaStreamTrack (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class MediaStreamTrack {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void dispose() {
    }
}
