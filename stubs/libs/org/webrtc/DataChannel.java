/*
 * Stand-in for WebRTC's DataChannel (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class DataChannel {
}
