/*
 * Stand-in for WebRTC's AudioSource (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
