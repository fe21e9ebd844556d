/*
 * Stand-in for WebRTC's EglThread (native library, not runnable here): only the R8-synthetic member
 * and the release callback the app uses.
 */
package org.webrtc;

public class EglThread {
    public static boolean b(EglThread eglThread) {
        return true;
    }

    public interface ReleaseMonitor {
        boolean onRelease(EglThread eglThread);
    }
}
