/*
 * Runs one of many small jobs, chosen by the id given at construction, and casts target and
 * payload to whatever types that job expects. The jobs cover several areas: screen updates such as
 * scroll direction, send-button state and search filtering; one poll of the call status together
 * with WebRTC signaling; setting up live-stream recording and playback; switching the notification
 * filter; registering the push token; and passing results to handles, futures and auth callbacks.
 * The runner holds no mutable state of its own, so all shared state lives in the target objects.
 * The call poll keeps itself going by posting a follow-up to the main handler, and playback setup
 * posts its own timeout runner. Each id must be paired with the right target and payload types, or
 * run() fails with a ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.StrictMode;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.ApiResponse;
import app.auth.AuthCallback;
import app.components.PendingValues;
import app.components.SettableHandle;
import app.concurrent.HandleState;
import app.concurrent.ThreadConfig;
import app.errors.ErrorResult;
import app.future.Completion;
import app.holder.HandleHolder;
import app.inject.ValueSource;
import app.lang.ExceptionHolder;
import app.io.ApiClient;
import app.provider.HandleProvider;
import app.text.TextUtil;
import app.util2.AppBridge;
import credentials.CredentialException;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.NativeLiveActivity;
import com.draverio.app.WeTalkMessagingService;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Runnable shared by several screens and helpers; {@link #taskId} selects the task to run.
 */
public final class TaskRunner implements Runnable {
   /**
    * Chooses the case in run(). A negative id or any id above 28 falls to the default branch,
    * which expects a HandleHolder target.
    */
   public final int taskId;
   /**
    * The object each case acts on. It is cast inside the case, so its type depends entirely on
    * taskId.
    */
   public final Object target;
   /**
    * The second argument of each case, such as a view, a JSON response, a player or an exception.
    * Like target, it is cast per case.
    */
   public final Object payload;

   /**
    * Takes target, payload and id in that order, which differs from the order the fields are
    * declared in; case 14, for example, builds new TaskRunner(liveActivity, player, 15).
    */
   public TaskRunner(Object target, Object payload, int taskId) {
      this.taskId = taskId;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void run() {
      // Every case ends in a return, so exactly one job runs for each call of run().
      switch(this.taskId) {
      case 0: {
         MainActivity activity = (MainActivity)this.target;
         // 66 scrolls to the right end, 17 to the left end
         ((HorizontalScrollView)this.payload).fullScroll(activity.languageCode.equals("ar") ? 66 : 17);
         return;
      }
      case 1: {
         // The two one-element arrays act as cells shared with the caller. remaining[0] counts
         // down, so action[0] runs at most the starting count of times: starting at 2, it runs
         // twice and later calls do nothing. The count is lowered before the action runs, so if
         // the action posts this runner again, that run sees the new count.
         int[] remaining = (int[])this.target;
         Runnable[] action = (Runnable[])this.payload;
         int count = remaining[0];
         if(count > 0) {
            remaining[0] = count - 1;
            action[0].run();
         }

         return;
      }
      case 2: {
         ((AlertDialog)this.target).dismiss();
         ((Runnable)this.payload).run();
         return;
      }
      case 3: {
         MainActivity activity = (MainActivity)this.target;
         EditText queryInput = (EditText)this.payload;
         // Resetting the offset to 0 makes the refreshed list start at its first entry instead of
         // the previous offset.
         activity.adminQuery = queryInput.getText().toString();
         activity.adminOffset = 0;
         activity.refreshScreen();
         return;
      }
      case 4: {
         CommentEditor commentsView = (CommentEditor)this.target;
         EditText input = (EditText)this.payload;
         // Focus is requested only while the comments view is still the active one, so a delayed
         // post cannot pull focus after the view has been left.
         if(commentsView.isActiveView()) {
            input.requestFocus();
         }

         return;
      }
      case 5: {
         CommentEditor commentsView = (CommentEditor)this.target;
         ImageButton sendButton = (ImageButton)this.payload;
         // The draft is trimmed first, so a draft of only spaces such as "   " counts as empty:
         // the button is disabled and dimmed to 0.45 alpha.
         boolean empty = commentsView.draftInput.getText().toString().trim().isEmpty();
         sendButton.setEnabled(!empty);
         sendButton.setAlpha(empty ? 0.45F : 1.0F);
         return;
      }
      case 6: {
         NativeCallActivity callActivity = (NativeCallActivity)this.target;
         JSONObject response = (JSONObject)this.payload;
         // The flag is cleared before the isFinished check, so it is reset even when the activity
         // has already finished.
         callActivity.acceptSent = false;
         if(callActivity.isFinished) {
            return;
         }

         // A response without a "call" object fails the call at once and stops polling.
         JSONObject call = response.optJSONObject("call");
         if(call == null) {
            callActivity.failCall(callActivity.localize("المكالمة غير متاحة", "Call unavailable"));
            return;
         }

         callActivity.callMode = call.optString("mode", "audio");
         callActivity.updateCallUi();
         String status = call.optString("status");
         // An accepted call always silences the ringtone. An outgoing call that is still pending
         // keeps ringing, and an incoming call decides on its ringtone further down.
         if(status.equals("accepted")) {
            callActivity.stopRingtone();
         } else if(!callActivity.isIncoming) {
            callActivity.startRingtone();
         }

         // Any status other than "ringing" or "accepted" ends the call. "missed" gets its own
         // message, and any other status, such as "declined", shows "Call ended". Returning here
         // also stops the polling loop.
         if(!Arrays.asList(new String[]{"ringing", "accepted"}).contains(status)) {
            String reason;
            if(status.equals("missed")) {
               reason = callActivity.localize("لم يتم الرد على المكالمة", "The call was not answered");
            } else {
               reason = callActivity.localize("انتهت المكالمة", "Call ended");
            }

            callActivity.failureReason = reason;
            callActivity.finishCall();
            return;
         }

         if(callActivity.mediaReady) {
            // The time counts from lastEventTime, which case 7 sets on the first ICE connection.
            // For example, 125 elapsed seconds give 125/60 = 2 and 125%60 = 5, shown as "02:05".
            long elapsedSeconds = (System.currentTimeMillis() - callActivity.lastEventTime) / 1000L;
            callActivity.statusText.setText(callActivity.localize("متصل · ", "Connected · ").concat(String.format(Locale.ROOT, "%02d:%02d", new Object[]{Long.valueOf(elapsedSeconds / 60L), Long.valueOf(elapsedSeconds % 60L)})));
         } else if(!callActivity.isIncoming) {
            TextView statusView = callActivity.statusText;
            String arabicText;
            String englishText;
            if(status.equals("ringing")) {
               arabicText = "في انتظار قبول الطرف الآخر…";
               englishText = "Waiting for the other person to accept…";
            } else {
               arabicText = "جارٍ توصيل الصوت…";
               englishText = "Connecting media…";
            }

            statusView.setText(callActivity.localize(arabicText, englishText));
         }

         // An incoming call that is not yet connected starts no media. A pending "decline" ends
         // the call and stops polling. A pending "answer" is acted on only while the status is
         // still "ringing"; otherwise the ringtone plays again.
         if(callActivity.isIncoming && !callActivity.isConnected) {
            callActivity.titleText.setText(callActivity.localize(callActivity.callMode.equals("video")?"مكالمة مرئية واردة":"مكالمة صوتية واردة", callActivity.callMode.equals("video")?"Incoming video call":"Incoming voice call"));
            callActivity.statusText.setText(callActivity.localize("لن تعمل الكاميرا أو الميكروفون قبل القبول", "Camera and microphone stay off until you accept"));
            callActivity.renderControls(true);
            if("decline".equals(callActivity.callAction)) {
               callActivity.callAction = null;
               callActivity.endCall("declined");
               return;
            }

            if("answer".equals(callActivity.callAction) && status.equals("ringing")) {
               callActivity.callAction = null;
               callActivity.checkPermissionsAndStart();
            } else {
               callActivity.startRingtone();
            }
         } else {
            // The peer connection is created only once. Its second argument is true on the
            // outgoing side, the one that did not receive the call.
            if(callActivity.peerConnection == null) {
               callActivity.startCall(response.optJSONArray("iceServers"), !callActivity.isIncoming);
            }

            // The incoming side reads the caller's "offer" and the outgoing side reads the
            // callee's "answer". lastSignal is compared here but not set in this method.
            String description = call.optString(callActivity.isIncoming ? "offer" : "answer");
            boolean incoming = callActivity.isIncoming;
            // permissionsRequested works as an in-flight latch, so a description is applied only
            // while nothing else is pending. It is cleared on failure, so the next poll tries
            // again.
            if(!description.isEmpty() && !description.equals(callActivity.lastSignal) && callActivity.peerConnection != null && !callActivity.permissionsRequested) {
               callActivity.permissionsRequested = true;

               try {
                  JSONObject descriptionJson = new JSONObject(description);
                  PeerConnection peerConnection = callActivity.peerConnection;
                  CallSdpObserver observer = new CallSdpObserver(callActivity, description, incoming);
                  // The description is itself JSON holding "type" and "sdp", and both are read
                  // with opt methods.
                  SessionDescription.Type type = SessionDescription.Type.fromCanonicalForm(descriptionJson.optString("type"));
                  peerConnection.setRemoteDescription(observer, new SessionDescription(type, descriptionJson.optString("sdp")));
               } catch (Exception e) {
                  callActivity.permissionsRequested = false;
                  callActivity.failCall(e.getMessage());
               }
            }

            JSONArray signals = response.optJSONArray("signals");
            if(signals != null) {
               for(int i = 0; i < signals.length(); ++i) {
                  JSONObject signal = signals.optJSONObject(i);
                  if(signal != null) {
                     // startTimeMs keeps the largest signal id seen so far, even when the
                     // candidate in that signal fails to parse.
                     callActivity.startTimeMs = Math.max(callActivity.startTimeMs, signal.optLong("id"));

                     try {
                        JSONObject candidateJson = new JSONObject(signal.optString("payload"));
                        IceCandidate candidate = new IceCandidate(candidateJson.optString("sdpMid"), candidateJson.optInt("sdpMLineIndex"), candidateJson.optString("candidate"));
                        // Candidates that arrive before callStarted is set are queued in
                        // pendingIceCandidates instead of being added to the connection.
                        if(callActivity.callStarted && callActivity.peerConnection != null) {
                           callActivity.peerConnection.addIceCandidate(candidate);
                        } else {
                           callActivity.pendingIceCandidates.add(candidate);
                        }
                     } catch (Exception e) {
                        // a malformed candidate is skipped
                     }
                  }
               }
            }

            // connectedTimeMs serves as the time of the last heartbeat, so a heartbeat goes out at
            // most once every 20 s. With polls 1.2 s apart, that is roughly every seventeenth
            // poll.
            if(System.currentTimeMillis() - callActivity.connectedTimeMs > 20000L) {
               callActivity.connectedTimeMs = System.currentTimeMillis();
               callActivity.sendSignal(NativeCallActivity.buildJson("op", "heartbeat", "id", callActivity.callId), new RequestHandler(2));
            }
         }

         // Connection stats are requested on every poll while the call is live.
         if(callActivity.peerConnection != null && !callActivity.isFinished) {
            callActivity.peerConnection.getStats(new RequestHandler(3, callActivity));
         }

         // This is the polling loop: every path that reaches here schedules another run in 1.2 s
         // through CallActionTask. The early returns above (finished, no call, ended, declined)
         // are what stop it.
         callActivity.mainHandler.postDelayed(new CallActionTask(callActivity, 5), 1200L);
         return;
      }
      case 7: {
         CallPeerObserver observer = (CallPeerObserver)this.target;
         PeerConnection.IceConnectionState state = (PeerConnection.IceConnectionState)this.payload;
         NativeCallActivity callActivity = observer.activity;
         if(callActivity.isFinished) {
            return;
         }

         state.name();
         // Both CONNECTED and COMPLETED mark media as ready. lastEventTime is set only the first
         // time, so a reconnect does not reset the call timer shown in case 6.
         if(state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED) {
            callActivity.stopRingtone();
            callActivity.mediaReady = true;
            if(callActivity.lastEventTime == 0L) {
               callActivity.lastEventTime = System.currentTimeMillis();
            }

            callActivity.statusText.setText(callActivity.localize("متصل", "Connected"));
            return;
         }

         // Only FAILED ends the call. DISCONNECTED and other states leave the call as it is.
         if(state == PeerConnection.IceConnectionState.FAILED) {
            callActivity.failCall(callActivity.localize("تعذّر الاتصال بالشبكة", "Network connection failed"));
         }

         return;
      }
      case 8: {
         OsmMapView mapView = (OsmMapView)this.target;
         String tileKey = (String)this.payload;
         Exception error;
         Bitmap tile;
         try {
            // A tile is loaded only while the map is alive and the key is still visible. Otherwise
            // both tile and error stay null. Every outcome, including a failed load, is posted to
            // the view's thread as case 8 of UiTask2.
            tile = !mapView.destroyed && mapView.visibleKeys.contains(tileKey) ? MapUtils.loadTile(mapView.getContext(), tileKey) : null;
            error = null;
         } catch (Exception e) {
            error = e;
            tile = null;
         }

         mapView.post(new UiTask2(mapView, tileKey, error, tile, 8));
         return;
      }
      case 9: {
         EditText searchInput = (EditText)this.target;
         LinkedHashMap<?, ?> itemsByView = (LinkedHashMap<?, ?>)this.payload;
         // The query is lowercased with Locale.ROOT and matched with contains, so stored values
         // match only in lowercase. An empty query matches everything, since contains("") is true.
         // Visibility 0 is VISIBLE and 8 is GONE.
         String query = TextUtil.getTrimmedText(searchInput).toLowerCase(Locale.ROOT);

         for(Map.Entry<?, ?> entry : itemsByView.entrySet()) {
            View itemView = (View)entry.getKey();
            itemView.setVisibility(((String)entry.getValue()).contains(query) ? 0 : 8);
         }

         return;
      }
      case 10: {
         HubPanels panels = (HubPanels)this.target;
         AlertDialog dialog = (AlertDialog)this.payload;
         // The dialog is dismissed before the analytics section loads into the panel container.
         dialog.dismiss();
         panels.loadSection(panels.container, "advertAnalytics");
         return;
      }
      case 11: {
         NativeLiveActivity liveActivity = (NativeLiveActivity)this.target;
         JSONObject status = (JSONObject)this.payload;
         if(liveActivity.isDestroyed) {
            return;
         }

         // Only "available" decides whether Go Live is enabled. A busy service still leaves the
         // button enabled and only changes the message.
         boolean available = status.optBoolean("available");
         liveActivity.previewButton.setEnabled(available);
         TextView statusView = liveActivity.statusLabel;
         String arabicText;
         String englishText;
         String frenchText;
         if(!available) {
            arabicText = "خدمة البث غير متاحة حاليًا";
            englishText = "Live service is unavailable";
            frenchText = "Le direct est indisponible";
         } else if(status.optBoolean("busy")) {
            arabicText = "يوجد بث آخر حاليًا؛ يمكنك المعاينة والمحاولة لاحقًا";
            englishText = "Another stream is active; preview is available";
            frenchText = "Un autre direct est actif ; aperçu disponible";
         } else {
            arabicText = "الخدمة جاهزة. اضغط معاينة لتشغيل الكاميرا";
            englishText = "Ready. Press Preview to enable the camera";
            frenchText = "Prêt. Appuyez sur Aperçu pour activer la caméra";
         }

         statusView.setText(liveActivity.localize(arabicText, englishText, frenchText));
         return;
      }
      case 12: {
         NativeLiveActivity liveActivity = (NativeLiveActivity)this.target;
         String language = (String)this.payload;
         // optionsLoading is cleared in every case. The selector is rebuilt only for the user's
         // own stream, and only while it is neither recording nor publishing, so a language change
         // during a broadcast leaves the current selector alone.
         liveActivity.optionsLoading = false;
         if(liveActivity.isSessionCurrent() && !liveActivity.isRecording && !liveActivity.isPublishing) {
            liveActivity.languageCode = language;
            String optionsExtra = liveActivity.getIntent().getStringExtra("options");

            JSONObject options;
            try {
               // A missing or malformed options extra becomes an empty object, so the option reads
               // below fall back to their defaults.
               options = new JSONObject(optionsExtra == null ? "{}" : optionsExtra);
            } catch (Exception e) {
               options = new JSONObject();
            }

            AudienceSelector previous = liveActivity.liveSession;
            // The previous selector's dialogs are dismissed before its view is removed, so they do
            // not outlive it.
            if(previous != null) {
               previous.dismissDialogs();
            }

            liveActivity.advancedLayout.removeAllViews();
            AudienceSelector selector = liveActivity.liveSession = new AudienceSelector(new AppBridge(2, liveActivity), options, false, false, null);
            liveActivity.advancedLayout.addView(selector, new LinearLayout.LayoutParams(-1, -2));
            String scope = options.optString("scope");
            // Any audienceMode other than "standard" forces the friends scope. For example,
            // audienceMode "custom" with scope "public" selects spinner index 1. Scopes other than
            // "friends" and "private" leave the spinner unchanged.
            if(options.has("audienceMode") && !options.optString("audienceMode").equals("standard")) {
               scope = "friends";
            }

            if(scope.equals("friends")) {
               liveActivity.audienceSpinner.setSelection(1);
            } else if(scope.equals("private")) {
               liveActivity.audienceSpinner.setSelection(2);
            }

            liveActivity.audienceButton.setText(liveActivity.localize("خيارات الجمهور والإشارة وAI", "Audience, tagging and AI options", "Options d’audience, identifications et IA"));
         }

         return;
      }
      case 13: {
         NativeLiveActivity liveActivity = (NativeLiveActivity)this.target;
         LiveBroadcast broadcast = (LiveBroadcast)this.payload;
         // Recording starts only if this broadcast is still the activity's current cleanupTask and
         // the screen is alive, resumed and recording. A stale broadcast is marked cancelled and
         // released.
         if(!liveActivity.isDestroyed && liveActivity.isResumed && liveActivity.isRecording && liveActivity.cleanupTask == broadcast) {
            try {
               liveActivity.outputFile = File.createTempFile("chatapp-live-", ".webm", liveActivity.getCacheDir());
               liveActivity.mediaRecorder = new MediaRecorder();
               // The audio source and audio settings are applied only when the microphone box is
               // checked. MediaRecorder needs its sources set before the output format, and the
               // encoders after it, so this order matters.
               if(liveActivity.micCheckBox.isChecked()) {
                  liveActivity.mediaRecorder.setAudioSource(1);
               }

               liveActivity.mediaRecorder.setVideoSource(2);
               liveActivity.mediaRecorder.setOutputFormat(9);
               liveActivity.mediaRecorder.setVideoEncoder(4);
               liveActivity.mediaRecorder.setVideoSize(liveActivity.captureSize.getWidth(), liveActivity.captureSize.getHeight());
               liveActivity.mediaRecorder.setVideoFrameRate(24);
               liveActivity.mediaRecorder.setVideoEncodingBitRate(900000);
               if(liveActivity.micCheckBox.isChecked()) {
                  liveActivity.mediaRecorder.setAudioEncoder(liveActivity.chooseAudioEncoder());
                  liveActivity.mediaRecorder.setAudioChannels(1);
                  liveActivity.mediaRecorder.setAudioSamplingRate(48000);
                  liveActivity.mediaRecorder.setAudioEncodingBitRate(64000);
               }

               // The limits are 1,800,000 ms, which is 30 minutes, and 268,435,456 bytes, which is
               // 256 MiB. Reaching either one is reported to the info listener.
               liveActivity.mediaRecorder.setMaxDuration(1800000);
               liveActivity.mediaRecorder.setMaxFileSize(268435456L);
               liveActivity.mediaRecorder.setOutputFile(liveActivity.outputFile.getAbsolutePath());
               liveActivity.mediaRecorder.setOnErrorListener(new RecorderErrorListener(liveActivity));
               liveActivity.mediaRecorder.setOnInfoListener(new RecorderInfoListener(liveActivity, 1));
               liveActivity.mediaRecorder.prepare();
               // The preview-only session is closed before a new session is created that feeds
               // both the preview surface and the recorder surface.
               CameraCaptureSession session = liveActivity.captureSession;
               if(session != null) {
                  session.close();
                  liveActivity.captureSession = null;
               }

               CameraDevice camera = liveActivity.cameraDevice;
               MediaRecorder recorder = liveActivity.mediaRecorder;
               Surface recorderSurface = recorder.getSurface();
               // The camera is checked after prepare. This exception and any other failure go to
               // stopStream with a readable message.
               if(camera == null) {
                  throw new IllegalStateException("Camera closed");
               }

               camera.createCaptureSession(Arrays.asList(new Surface[]{liveActivity.previewSurface, recorderSurface}), new RecordingSessionCallback(liveActivity, camera, recorder, recorderSurface), liveActivity.mainHandler);
            } catch (Exception e) {
               liveActivity.stopStream(liveActivity.localize("لا يدعم الهاتف إعداد البث المختار: ", "This phone cannot use this recorder setup: ", "Ce téléphone ne prend pas en charge cet encodage : ") + liveActivity.describeError(e));
            }
         } else {
            broadcast.cancelled = true;
            liveActivity.releaseCleanupTask(broadcast);
         }

         return;
      }
      case 14: {
         NativeLiveActivity liveActivity = (NativeLiveActivity)this.target;
         Map headers = (Map)this.payload;
         // Playback is set up only while the screen is resumed and not destroyed.
         if(!liveActivity.isResumed || liveActivity.isDestroyed) {
            return;
         }

         try {
            MediaPlayer player = new MediaPlayer();
            // The new player is stored before preparing. The timeout in case 15 recognises its own
            // player by comparing against this field.
            liveActivity.mediaPlayer = player;
            player.setAudioAttributes((new AudioAttributes.Builder()).setUsage(1).setContentType(3).build());
            SurfaceTexture surfaceTexture = liveActivity.previewView.getSurfaceTexture();
            // previewSurface is replaced by a surface that wraps the texture of previewView.
            Surface surface = new Surface(surfaceTexture);
            liveActivity.previewSurface = surface;
            liveActivity.mediaPlayer.setSurface(surface);
            liveActivity.mediaPlayer.setDataSource(liveActivity, Uri.parse("https://media.example" + LiveBroadcast.liveEndpoint(liveActivity.streamId, "index.m3u8")), headers);
            liveActivity.mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(liveActivity));
            liveActivity.mediaPlayer.setOnPreparedListener(new PreparedListener(liveActivity, 1));
            liveActivity.mediaPlayer.setOnErrorListener(new MediaErrorListener(0, liveActivity));
            liveActivity.mediaPlayer.setOnCompletionListener(new PlaybackEndListener(1, liveActivity));
            // prepareAsync returns at once, and the listeners set above handle the outcome.
            liveActivity.mediaPlayer.prepareAsync();
            // gives up if playback has not started after 20 seconds
            liveActivity.mainHandler.postDelayed(new TaskRunner(liveActivity, player, 15), 20000L);
         } catch (Exception e) {
            // If setup fails, media is released, the error is shown, and the play button is
            // enabled again for a retry.
            liveActivity.releaseMedia();
            liveActivity.statusLabel.setText(liveActivity.describeError(e));
            liveActivity.playButton.setEnabled(true);
         }

         return;
      }
      case 15: {
         NativeLiveActivity liveActivity = (NativeLiveActivity)this.target;
         MediaPlayer player = (MediaPlayer)this.payload;
         // The timeout acts only if the same player is still current and still not playing. If a
         // newer player has replaced it, or it is already playing, the timeout does nothing.
         if(liveActivity.mediaPlayer == player && !player.isPlaying()) {
            liveActivity.releaseMedia();
            liveActivity.statusLabel.setText(liveActivity.localize("انتهت مهلة تحميل البث", "Stream loading timed out", "Chargement du direct expiré"));
            liveActivity.playButton.setEnabled(true);
         }

         return;
      }
      case 16: {
         NotificationsPanel panel = (NotificationsPanel)this.target;
         String filter = (String)this.payload;
         // Choosing the filter that is already active does nothing. A new filter increments
         // requestId and clears the loading state, cursor and cached items, so the next page load
         // starts from scratch.
         if(!panel.filter.equals(filter)) {
            panel.filter = filter;
            ++panel.requestId;
            panel.loading = false;
            panel.initialized = false;
            panel.cursor = null;
            panel.itemsById.clear();
            String[] tabs = new String[]{"all", "unread"};

            for(int i = 0; i < tabs.length; ++i) {
               String tab = tabs[i];
               View tabView = panel.rootLayout.findViewWithTag("notice-tab-" + tab);
               if(tabView != null) {
                  // Only the tab that matches the new filter gets tintColor; the others get color
                  // 0. Both use a corner radius of 24.
                  tabView.setBackground(panel.roundedBackground(tab.equals(panel.filter) ? panel.tintColor : 0, 24));
               }
            }

            panel.loadPage(false, false);
         }

         return;
      }
      case 17: {
         WeTalkMessagingService service = (WeTalkMessagingService)this.target;
         String token = (String)this.payload;
         int notificationCounter = WeTalkMessagingService.ZERO_ID;

         try {
            (new ApiClient(service, 2)).postJson("/api/native-push", (new JSONObject()).put("op", "register").put("token", token).put("platform", "android"));
            service.getSharedPreferences("native-push", 0).edit().putBoolean("registered", true).apply();
         } catch (Exception e) {
            // registration is retried on the next token refresh
         }

         return;
      }
      case 18: {
         SettableHandle handle = (SettableHandle)this.target;
         ValueSource source = (ValueSource)this.payload;
         // A source may be provided only once: it must still be UNSET, or a second call throws.
         if(handle.source != SettableHandle.UNSET) {
            throw new IllegalStateException("provide() can be called only once.");
         }

         RequestHandler handler;
         // Under the lock, the pending handler is taken and the source is installed in one step,
         // so no other thread sees one change without the other.
         synchronized(handle) {
            handler = handle.pendingHandler;
            handle.pendingHandler = null;
            handle.source = source;
         }

         handler.getClass();
         return;
      }
      case 19: {
         PendingValues pending = (PendingValues)this.target;
         ValueSource source = (ValueSource)this.payload;
         synchronized(pending) {
            // While values is null, sources are queued in pendingSources. Once values exists, the
            // source is read at once, under the same lock.
            if(pending.values == null) {
               pending.pendingSources.add(source);
            } else {
               pending.values.add(source.get());
            }
         }

         return;
      }
      case 20: {
         ThreadConfig config = (ThreadConfig)this.target;
         Runnable task = (Runnable)this.payload;
         // Priority and StrictMode policy apply to the thread that is running this job, and they
         // are set before the task runs. A null policy leaves the current policy in place.
         android.os.Process.setThreadPriority(config.priority);
         StrictMode.ThreadPolicy policy = config.threadPolicy;
         if(policy != null) {
            StrictMode.setThreadPolicy(policy);
         }

         task.run();
         return;
      }
      case 21: {
         Callable callable = (Callable)this.target;
         ApiClient client = (ApiClient)this.payload;

         try {
            // The state is completed by a compare-and-set from null. A null result is replaced by
            // the NULL_RESULT sentinel, so null keeps meaning "not completed". Only the first
            // completion wins and wakes the waiters; a thrown exception goes to failWith instead.
            Object result = callable.call();
            HandleState state = (HandleState)client.result;
            Object value = result == null ? Completion.NULL_RESULT : result;
            if(Completion.STATE_UPDATER.compareAndSet(state, null, value)) {
               Completion.wakeWaiters(state);
            }
         } catch (Exception e) {
            client.failWith(e);
         }

         return;
      }
      case 22: {
         JobInfoSchedulerService service = (JobInfoSchedulerService)this.target;
         JobParameters parameters = (JobParameters)this.payload;
         int jobField = JobInfoSchedulerService.b;
         // Passing false tells the job scheduler that the job does not need to be rescheduled.
         service.jobFinished(parameters, false);
         return;
      }
      case 23: {
         AuthCallback callback = (AuthCallback)this.target;
         // Only the exception's message is kept and wrapped in a CredentialException; a null
         // message stays null.
         String message = ((Exception)this.payload).getMessage();
         String text = message != null ? message.toString() : null;
         CredentialException error = new CredentialException(text);
         ((WeTalkHelper)callback).onAuthResult(error);
         return;
      }
      case 24: {
         AuthCallback callback = (AuthCallback)this.target;
         Object exception = this.payload;
         ((WeTalkHelper)callback).onAuthResult(exception);
         return;
      }
      case 25: {
         HandleProvider provider = (HandleProvider)this.target;
         ApiResponse response = (ApiResponse)this.payload;
         ((WeTalkHelper)provider.getHandle()).handleCredentialResult(response);
         return;
      }
      case 26: {
         HandleProvider provider = (HandleProvider)this.target;
         ExceptionHolder holder = (ExceptionHolder)this.payload;
         AuthCallback callback = provider.getHandle();
         // Cases 26 and the default branch unwrap the exception from its ExceptionHolder, while
         // case 27 passes its ErrorResult as it is.
         Exception error = holder.error;
         ((WeTalkHelper)callback).onAuthResult(error);
         return;
      }
      case 27: {
         HandleProvider provider = (HandleProvider)this.target;
         ErrorResult error = (ErrorResult)this.payload;
         ((WeTalkHelper)provider.getHandle()).onAuthResult(error);
         return;
      }
      case 28: {
         HandleHolder holder = (HandleHolder)this.target;
         ApiResponse response = (ApiResponse)this.payload;
         ((WeTalkHelper)holder.getHandle()).handleCredentialResult(response);
         return;
      }
      // Catches every id not listed above, negative ones included, and treats it like case 26 but
      // with a HandleHolder target.
      default: {
         HandleHolder holder = (HandleHolder)this.target;
         ExceptionHolder exceptionHolder = (ExceptionHolder)this.payload;
         AuthCallback callback = holder.getHandle();
         Exception error = exceptionHolder.error;
         ((WeTalkHelper)callback).onAuthResult(error);
         return;
      }
      }
   }
}
