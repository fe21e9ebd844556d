/*
 * Carries out one call-screen action on a NativeCallActivity, chosen by the action code. The
 * actions are toggling the camera, microphone or speaker, switching camera, ending or declining,
 * accepting, starting after a permission check, and fetching call details. The network actions
 * pass their results to activity.mainHandler instead of updating the screen here.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;

import com.draverio.app.NativeCallActivity;

import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStreamTrack;

public final class CallActionTask implements Runnable {
  public final int action;
  public final NativeCallActivity activity;
  public CallActionTask(NativeCallActivity activity, int action) { this.action = action; this.activity = activity; }
  @Override public final void run() { 
    switch (action) { 
      case 0: {
        NativeCallActivity activity = this.activity;
        // The toggled flag is stored first, and the video track is enabled only while the camera
        // is not off. With no track, only the flag and the controls change.
        boolean z = !activity.cameraOff; 
        activity.cameraOff = z; 
        MediaStreamTrack track = activity.videoTrack; 
        if (track != null) { 
          track.setEnabled(!z); 
        } 
        activity.renderControls(false); 
        break;
      } 
      case 1: {
        CameraVideoCapturer capturer = this.activity.cameraCapturer;
        if (capturer != null) { 
          // With no capturer the tap does nothing; switchCamera is given no result handler.
          capturer.switchCamera(null); 
        }
        break;
      } 
      case 2: {
        NativeCallActivity activity = this.activity;
        AudioRouter router = activity.audioRouter;
        if (router != null) { 
          // Both the speaker change and the control redraw are skipped when no audioRouter exists.
          router.setSpeakerphone(!router.speakerphoneOn); 
          activity.renderControls(false); 
        }
        break;
      } 
      case 3: {
        NativeCallActivity activity = this.activity;
        activity.endCall("ended");
        break;
      } 
      case 4: {
        NativeCallActivity activity = this.activity;
        try {
            JSONObject callInfo = activity.controller.requestJson("/api/calls", null).optJSONObject("call");
            // The peer's name and avatar are applied only when the returned call matches this
            // call's id. Any request or parse failure is ignored.
            if (callInfo != null && activity.callId.equals(callInfo.optString("id"))) {
                String name = callInfo.optString("name");
                String avatar = callInfo.optString("avatar");
                activity.mainHandler.post(new NativeCallTask2(activity, name, avatar, 1));
            }
        } catch (Exception ignored) {}
        break;
      } 
      case 5: {
        NativeCallActivity activity = this.activity;
        activity.acceptCall();
        break;
      } 
      case 6: {
        NativeCallActivity activity = this.activity;
        Handler handler = activity.mainHandler;
        try {
            StringBuilder path = new StringBuilder("/api/calls?id=");
            // The id is escaped with Uri.encode; for example, a callId of "a b" and a startTimeMs
            // of 1000 give "/api/calls?id=a%20b&after=1000".
            path.append(Uri.encode(activity.callId));
            path.append("&after=");
            path.append(activity.startTimeMs);
            handler.post(new TaskRunner(activity, activity.controller.requestJson(path.toString(), null), 6));
        } catch (Exception e) {
            // Failures here are passed to CallErrorReporter on the main handler, whereas action 4
            // drops them.
            handler.post(new CallErrorReporter(activity, e, 0));
        }
        break;
      } 
      case 7: {
        NativeCallActivity activity = this.activity;
        activity.checkPermissionsAndStart();
        break;
      } 
      case 8: {
        NativeCallActivity activity = this.activity;
        activity.endCall("declined");
        break;
      } 
      default: {
        NativeCallActivity activity = this.activity;
        // Mute works like the camera toggle: the audio track is enabled only while muted is false.
        boolean z = !activity.muted; 
        activity.muted = z; 
        MediaStreamTrack track = activity.audioTrack; 
        if (track != null) { 
          track.setEnabled(!z); 
        } 
        activity.renderControls(false); 
      }
    } 
  }
}
