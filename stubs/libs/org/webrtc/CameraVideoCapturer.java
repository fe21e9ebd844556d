/*
 * Stand-in for WebRTC's CameraVideoCapturer (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

import android.content.Context;

public interface CameraVideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void switchCamera(CameraSwitchHandler handler);

    void dispose();

    interface CameraSwitchHandler {
    }
}
