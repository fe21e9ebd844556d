/*
 * Stand-in for WebRTC's MediaStream (native library, not runnable here): only the members the app calls.
 */
package org.webrtc;

public class MediaStream {
}
