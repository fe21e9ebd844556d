/*
 * Stand-in for WebRTC's RTCStatsCollectorCallback (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
