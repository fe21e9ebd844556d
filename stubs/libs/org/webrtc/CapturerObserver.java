/*
 * Stand-in for WebRTC's CapturerObserver (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public interface CapturerObserver {
}
