/*
 * Stand-in for WebRTC's DefaultVideoDecoderFactory (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context sharedContext) {
    }
}
