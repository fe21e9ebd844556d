/*
 * Stand-in for WebRTC's VideoTrack (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
    public final List<SurfaceViewRenderer> sinks = new ArrayList<>();

    public void addSink(SurfaceViewRenderer sink) {
        sinks.add(sink);
    }
}
