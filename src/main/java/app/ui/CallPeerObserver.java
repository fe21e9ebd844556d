/*
 * Forwards WebRTC peer events to the call screen. It sends each local ICE candidate to the other
 * side as a signal, passes connection state changes to the main thread, and connects incoming
 * video to the remote renderer and incoming audio to full volume. The other callbacks are left
 * empty.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public final class CallPeerObserver implements PeerConnection.Observer {
 public final NativeCallActivity activity;
 public CallPeerObserver(NativeCallActivity activity) { this.activity = activity; }
 public final void onSignalingChange(PeerConnection.SignalingState state) {}
 /**
  * The callback arrives on a WebRTC thread, so the state is handed to the main handler.
  */
 public final void onIceConnectionChange(PeerConnection.IceConnectionState state) { activity.mainHandler.post(new TaskRunner(this, state, 7)); }
 public final void onIceConnectionReceivingChange(boolean enabled) {}
 public final void onIceGatheringChange(PeerConnection.IceGatheringState state) {}
 /**
  * The candidate is wrapped with its sdp, sdpMid and line index under an ice op tagged with the
  * current call id.
  */
 public final void onIceCandidate(IceCandidate candidate) { activity.sendSignal(NativeCallActivity.buildJson("op", "ice", "id", activity.callId, "candidate", NativeCallActivity.buildJson("candidate", candidate.sdp, "sdpMid", candidate.sdpMid, "sdpMLineIndex", candidate.sdpMLineIndex)), new RequestHandler(4)); }
 public final void onIceCandidatesRemoved(IceCandidate[] candidates) {}
 public final void onAddStream(MediaStream stream) {}
 /**
  * If no remote renderer exists yet, the video track is not attached here.
  */
 public final void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
  MediaStreamTrack track = receiver.track();
  if (track instanceof VideoTrack) { SurfaceViewRenderer renderer = activity.remoteRenderer; if (renderer != null) ((VideoTrack) track).addSink(renderer); }
  if (track instanceof AudioTrack) { AudioTrack audioTrack = (AudioTrack) track; audioTrack.setEnabled(true); audioTrack.setVolume(1.0); }
 }
 /**
  * Applies the same video and audio handling as onAddTrack, using the transceiver's receiver
  * track.
  */
 public final void onTrack(RtpTransceiver transceiver) {
  MediaStreamTrack track = transceiver.getReceiver().track();
  if (track instanceof VideoTrack) { SurfaceViewRenderer renderer = activity.remoteRenderer; if (renderer != null) ((VideoTrack) track).addSink(renderer); }
  if (track instanceof AudioTrack) { AudioTrack audioTrack = (AudioTrack) track; audioTrack.setEnabled(true); audioTrack.setVolume(1.0); }
 }
 public final void onRemoveStream(MediaStream stream) {}
 public final void onDataChannel(DataChannel dataChannel) {}
 public final void onRenegotiationNeeded() {}
}
