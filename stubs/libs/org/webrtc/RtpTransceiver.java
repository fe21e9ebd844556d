/*
 * Stand-in for WebRTC's RtpTransceiver (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class RtpTransceiver {
    private final RtpReceiver receiver;

    public RtpTransceiver(RtpReceiver receiver) {
        this.receiver = receiver;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
