/*
 * Stand-in for WebRTC's EglBase (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class EglBase {
    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }

    public static class Context {
    }
}
