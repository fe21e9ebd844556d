/*
 * Stand-in for WebRTC's SdpObserver (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription description);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
