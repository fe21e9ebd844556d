/*
 * Stand-in for WebRTC's DefaultVideoEncoderFactory (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
