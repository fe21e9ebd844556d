/*
 * Stand-in for WebRTC's CameraEnumerator (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler);
}
