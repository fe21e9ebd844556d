/*
 * Stand-in for WebRTC's SurfaceTextureHelper (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class SurfaceTextureHelper {
    SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
