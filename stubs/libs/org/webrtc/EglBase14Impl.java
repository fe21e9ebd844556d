/*
 * Stand-in for WebRTC's EglBase14Impl (native library, not runnable here): only the R8-synthetic member the app calls.
 */
package org.webrtc;

public class EglBase14Impl {
    public static class EglConnection {
        public static void b() {
        }
    }
}
