/*
 * Runs one native voice or video call screen, from incoming or outgoing setup through WebRTC media
 * to teardown. onCreate reads the intent, builds the whole view tree in code and checks for a
 * signed-in session. An incoming call is accepted at once, while an outgoing call checks
 * permissions and then sends a start signal. Signalling and other network work go through the
 * single background executor, and startCall builds the peer connection, audio and, for video, the
 * camera track. Every exit path goes through endCall or failCall into finishCall, and the
 * isFinished flag makes that teardown run only once.
 */
package com.draverio.app;

import app.ui.WeTalkHelper;
import app.ui.NotificationHelpers;
import app.ui.ApiCompat;
import app.ui.JsonCallback;
import app.ui.AudioRouter;
import app.ui.CircleImageView;
import app.ui.FontLoader;
import app.ui.CallScreenHelper;
import app.ui.CallActionTask;
import app.ui.NativeCallTask2;
import app.ui.CallRunnable;
import app.ui.SessionCallback;
import app.ui.CircleOutlineProvider;
import app.ui.WebRtcErrorListener;
import app.ui.RunnableClickListener2;
import app.ui.AudioTrackStateListener;
import app.ui.CallRendererEvents;
import app.ui.RendererEventsAdapter;
import app.ui.CallPeerObserver;
import app.ui.LocalDescriptionCallback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

import app.io.ApiClient;
import app.menu.AppUtils;

public class NativeCallActivity extends Activity {
    /**
     * Static so that it reflects the call state outside this instance, and volatile so that a
     * write made here is seen by other threads without locking. It is set in onCreate and cleared
     * in finishCall.
     */
    public static volatile boolean activeCall = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single-thread executor runs its tasks one at a time in the order they were submitted, so
     * signals, the accept request and the end notification cannot overtake each other. It is shut
     * down in onDestroy, and several methods check isShutdown before submitting.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    public ApiClient controller;
    public Typeface typeface;
    public String callId = "";
    public String peerId = "";
    public String callMode = "audio";
    public String callAction;
    /**
     * Call state flags. isFinished is the one-way latch that every entry point checks, and
     * acceptSent keeps acceptCall from queueing its request more than once.
     */
    public boolean isIncoming = false,
                    isConnected = false,
                    isFinished = false,
                    callStarted = false,
                    permissionsRequested = false,
                    acceptSent = false,
                    muted = false,
                    cameraOff = false;
    public long startTimeMs = 0L;
    public long connectedTimeMs = 0L;
    public long lastEventTime = 0L;
    public String lastSignal = "";

    public String peerName = "";
    public String avatarUrl = "";

    public LinearLayout callLayout;
    public LinearLayout controlsLayout;
    public TextView titleText;
    public TextView nameText;
    public TextView statusText;
    public FrameLayout remoteContainer;
    public LinearLayout peerInfoLayout;
    public FrameLayout videoContainer;
    public FrameLayout avatarFrame;
    public TextView initialsText;
    public CircleImageView avatarView;
    /**
     * Volatile because it may be written from a renderer or peer-connection callback thread while
     * updateCallUi reads it on the main thread.
     */
    public volatile boolean remoteVideoActive = false;
    public SurfaceViewRenderer localRenderer;
    public SurfaceViewRenderer remoteRenderer;
    public String failureReason = null;
    public AudioManager audioManager;
    public AudioRouter audioRouter;
    public boolean mediaReady = false;
    public boolean usingTurnRelay = false;
    public final ArrayList pendingIceCandidates = new ArrayList<>();

    public PeerConnectionFactory peerConnectionFactory;
    public PeerConnection peerConnection;
    public EglBase eglBase;
    public SurfaceTextureHelper surfaceTextureHelper;
    public CameraVideoCapturer cameraCapturer;
    public VideoSource videoSource;
    public VideoTrack videoTrack;
    public AudioSource audioSource;
    public AudioTrack audioTrack;
    public MediaPlayer ringtonePlayer;

    /** Builds a JSON object from alternating key/value arguments. */
    public static JSONObject buildJson(Object... pairs) {
        // Pairs are read two at a time, so ("op", "start", "peer", id) gives op=start and peer=id.
        // With an odd count the last key has no value: the index error is caught, and the keys
        // already put are returned.
        JSONObject object = new JSONObject();
        try {
            for (int index = 0; index < pairs.length; index += 2) {
                object.put(String.valueOf(pairs[index]), pairs[index + 1]);
            }
        } catch (Exception ignored) { }
        return object;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked active before any early return, so even the sign-in failure path below runs
        // finishCall and clears the flag again.
        activeCall = true;
        controller = new ApiClient(this, 2);
        try { typeface = FontLoader.loadFont(400, this, "jakarta"); } catch (Exception ignored) { typeface = Typeface.DEFAULT; }
        callId = getIntent().getStringExtra("call");
        if (callId == null) callId = "";
        peerId = getIntent().getStringExtra("peer");
        if (peerId == null) peerId = "";
        callMode = "video".equals(getIntent().getStringExtra("mode")) ? "video" : "audio";
        // The direction of the call depends only on whether a call id was passed. An outgoing call
        // has no id until the server assigns one, and endCall skips the end notification while the
        // id is still empty.
        isIncoming = !callId.isEmpty();
        if (isIncoming) {
            // Incoming calls must be reachable from a locked device.
            if (Build.VERSION.SDK_INT >= 27) {
                CallScreenHelper.showOverLockScreen(this);
                CallScreenHelper.turnScreenOn(this);
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                      | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                );
            }
        }
        String rawAction = getIntent().getStringExtra("call_action");
        callAction = rawAction;
        peerName = getIntent().getStringExtra("name");
        // A blank or whitespace-only name falls back to a localized placeholder, so peerName is
        // never empty after this line.
        if (peerName == null || peerName.trim().isEmpty()) peerName = localize("عضو WeTalk", "WeTalk member");
        avatarUrl = getIntent().getStringExtra("avatar");
        if (avatarUrl == null) avatarUrl = "";
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(0xFF0D0D0D);
        getWindow().setNavigationBarColor(0xFF0D0D0D);

        callLayout = new LinearLayout(this);
        callLayout.setOrientation(LinearLayout.VERTICAL);
        // Arabic turns the whole screen to right-to-left, which also mirrors the order of the
        // control buttons.
        callLayout.setLayoutDirection(AppUtils.resolveLanguage(this, getIntent()).equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        callLayout.setGravity(Gravity.CENTER);
        callLayout.setPadding(dp(18), dp(30), dp(18), dp(28));
        callLayout.setBackgroundColor(0xFF0D0D0D);

        titleText = createLabel(13, localize(callMode.equals("video") ? "مكالمة مرئية" : "مكالمة صوتية", callMode.equals("video") ? "Video call" : "Voice call"));
        titleText.setTextSize(18);
        callLayout.addView(titleText);
        nameText = createLabel(24, peerName.isEmpty() ? localize("عضو WeTalk", "WeTalk member") : peerName);
        nameText.setVisibility(View.GONE);
        callLayout.addView(nameText);
        statusText = createLabel(14, localize("جارٍ تجهيز الاتصال…", "Preparing call…"));
        // In video mode the status sits directly under the title. In voice mode it stays
        // unattached here and is added under the avatar further down.
        if (callMode.equals("video")) callLayout.addView(statusText);
        videoContainer = new FrameLayout(this);
        remoteContainer = new FrameLayout(this);
        peerInfoLayout = new LinearLayout(this);
        peerInfoLayout.setOrientation(LinearLayout.VERTICAL);
        peerInfoLayout.setGravity(Gravity.CENTER);
        peerInfoLayout.setBackgroundColor(Color.TRANSPARENT);
        // Circular avatar frame: initials underneath, the loaded photo on top.
        avatarFrame = new FrameLayout(this);
        android.graphics.drawable.GradientDrawable avatarBg =
                new android.graphics.drawable.GradientDrawable();
        avatarBg.setShape(android.graphics.drawable.GradientDrawable.OVAL);
        avatarBg.setColor(0xFF28656A);
        avatarBg.setStroke(dp(2), 0x668ED4CF);
        avatarFrame.setBackground(avatarBg);
        avatarFrame.setClipToOutline(true);
        // Takes the first code point rather than the first char, so a name that starts with a
        // surrogate pair keeps both halves of its first character.
        initialsText = createLabel(48, peerName.isEmpty() ? "W" : peerName.substring(0, peerName.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT));
        avatarFrame.addView(initialsText, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        avatarView = new CircleImageView(this);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setVisibility(View.GONE);
        avatarFrame.addView(avatarView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout avatarStage = new FrameLayout(this);
        avatarStage.setBackground(new CircleOutlineProvider());
        // The 74dp circle is centred inside a 254dp square stage, so the outline background
        // surrounds the avatar with a wide margin.
        avatarStage.addView(avatarFrame, new FrameLayout.LayoutParams(dp(74), dp(74), Gravity.CENTER));
        peerInfoLayout.addView(avatarStage, new LinearLayout.LayoutParams(dp(254), dp(254)));
        TextView liveNameText = createLabel(24, peerName);
        liveNameText.setTag("peer-name");
        LinearLayout.LayoutParams liveNameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        liveNameParams.topMargin = dp(18);
        peerInfoLayout.addView(liveNameText, liveNameParams);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        statusParams.topMargin = dp(12);
        // This runs only when the status was not already placed in callLayout, which means voice
        // mode. A view cannot have two parents, so the check avoids an IllegalStateException.
        if (statusText.getParent() == null) peerInfoLayout.addView(statusText, statusParams);
        videoContainer.addView(remoteContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Peer info sits above the remote video and is hidden once remote video is active.
        videoContainer.addView(peerInfoLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Weight 1 with zero height lets the video area take all the vertical space that the title
        // and controls leave free.
        callLayout.addView(videoContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        controlsLayout = new LinearLayout(this);
        controlsLayout.setGravity(Gravity.CENTER);
        callLayout.addView(controlsLayout);
        setContentView(callLayout);
        updateCallUi();
        // Incoming calls that are not yet connected first show Accept and Decline. Every other
        // case shows the in-call controls.
        renderControls(isIncoming && !isConnected);

        // Without a signed-in session the call is aborted before camera/microphone setup.
        if (((WeTalkHelper) controller.helper).loadSession() == null) {
            failCall(localize("سجّل الدخول أولًا", "Sign in first"));
            return;
        }

        if (isIncoming) {
            android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
            // The incoming-call notification is expected to use the call id's hash as its id, so
            // the same value is used to remove it now that the screen is showing.
            if (notificationManager != null) notificationManager.cancel(callId.hashCode());
            if (!backgroundExecutor.isShutdown()) backgroundExecutor.execute(new CallActionTask(this, 4));
            acceptCall();
        } else {
            // Only outgoing calls load the avatar here. Incoming calls check permissions and load
            // it through the background tasks queued above.
            loadAvatar(avatarUrl);
            checkPermissionsAndStart();
        }
    }

    @Override public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String incomingCallId = intent.getStringExtra("call");
        // Only intents for the call already on screen are handled. Intents for another call id, or
        // any intent after teardown, are ignored.
        if (incomingCallId == null || !incomingCallId.equals(callId) || isFinished) return;
        setIntent(intent);
        String nextAction = intent.getStringExtra("call_action");
        callAction = nextAction;
        // The action is recorded even when it is not acted on, so an accept or decline that
        // arrives after connection changes nothing but callAction.
        if (!isIncoming || isConnected) return;
        if ("decline".equals(nextAction)) {
            // Cleared before ending so the decline action is not processed a second time.
            callAction = null;
            endCall("declined");
        } else acceptCall();
    }

    @Override public final void onDestroy() {
        // Covers the system destroying the screen without going through the end button. endCall
        // queues its task before the executor is shut down on the next line.
        if (!isFinished) endCall("ended");
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // After teardown, Back just closes the screen. During a call it hangs up.
        if (isFinished) finish();
        else endCall("ended");
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 402 is the request code that checkPermissionsAndStart passes to requestPermissions.
        if (requestCode != 402) return;
        // Any single denial fails the call. If the request was cancelled, grantResults is empty,
        // so nothing fails and checkPermissionsAndStart runs again, which asks once more.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                failCall(localize("يتطلب الاتصال إذن الميكروفون، والفيديو إذن الكاميرا", "Calls need microphone permission; video also needs camera permission"));
                return;
            }
        }
        checkPermissionsAndStart();
    }

    public final void checkPermissionsAndStart() {
        ArrayList<String> missing = new ArrayList<>();
        // The microphone is always required. The camera is required only in video mode, so a voice
        // call never asks for it.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) missing.add(Manifest.permission.RECORD_AUDIO);
        if (callMode.equals("video") && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) missing.add(Manifest.permission.CAMERA);
        if (!missing.isEmpty()) {
            // The method returns here and is called again from onRequestPermissionsResult once the
            // user has answered.
            requestPermissions(missing.toArray(new String[0]), 402);
            return;
        }
        // Once permissions are in place the ringtone stops and the screen switches from
        // Accept/Decline to the in-call controls before any signal goes out.
        stopRingtone();
        renderControls(false);
        // The incoming side confirms the existing call id. The outgoing side asks the server to
        // create a call for peerId in the chosen mode.
        if (isIncoming) sendSignal(buildJson("op", "accept", "id", callId), new SessionCallback(this, 0));
        else sendSignal(buildJson("op", "start", "peer", peerId, "mode", callMode), new SessionCallback(this, 1));
    }

    public final void endCall(String status) {
        if (isFinished) return;
        String id = callId;
        // The status string ("ended", "declined" or "failed") goes with the call id to the
        // background task. When the id is empty, nothing is reported.
        if (!id.isEmpty()) backgroundExecutor.execute(new NativeCallTask2(this, id, status, 2));
        // The screen is torn down straight away on the main thread, without waiting for the queued
        // task.
        finishCall();
    }

    public final void failCall(String message) {
        if (isFinished) return;
        // A null message is replaced by a generic localized one, so finishCall always has text to
        // show in the toast.
        failureReason = message == null ? localize("تعذّر الاتصال", "Call failed") : message;
        endCall("failed");
    }

    /** Releases media, restores audio routing and closes the screen. */
    public final void finishCall() {
        if (isFinished) return;
        // Set first so that re-entrant calls made during teardown, for example from onDestroy or a
        // callback, return at the check above.
        isFinished = true;
        activeCall = false;
        stopRingtone();
        // Drops every runnable posted to the main handler, so no delayed UI update runs against
        // the disposed objects below.
        mainHandler.removeCallbacksAndMessages(null);
        if (peerConnection != null) {
            // The peer connection is closed and disposed before the tracks and sources it uses,
            // and the factory and EGL context are released only after everything created from
            // them.
            peerConnection.close();
            peerConnection.dispose();
            peerConnection = null;
        }
        if (cameraCapturer != null) {
            try {
                // Stopping capture can throw if capture never started or was already stopped. The
                // error is ignored so that dispose still runs.
                cameraCapturer.stopCapture();
            } catch (Exception ignored) { }
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        if (videoTrack != null) videoTrack.dispose();
        if (videoSource != null) videoSource.dispose();
        if (audioTrack != null) audioTrack.dispose();
        if (audioSource != null) audioSource.dispose();
        if (surfaceTextureHelper != null) surfaceTextureHelper.dispose();
        if (localRenderer != null) localRenderer.release();
        if (remoteRenderer != null) remoteRenderer.release();
        if (peerConnectionFactory != null) peerConnectionFactory.dispose();
        if (eglBase != null) eglBase.release();
        if (audioRouter != null) {
            AudioManager routerAudio = audioRouter.audioManager;
            // The saved audio state is restored only if the router actually took over routing,
            // which prevents clobbering the user's mode when start never ran.
            if (audioRouter.started) {
                audioRouter.started = false;
                int sdk = Build.VERSION.SDK_INT;
                // Android 12 and later route through communication devices: the call's device is
                // cleared and the saved device is put back. Older versions only toggle the
                // speakerphone flag.
                if (sdk >= 31) {
                    routerAudio.clearCommunicationDevice();
                    AudioDeviceInfo previousDevice = audioRouter.previousCommDevice;
                    if (previousDevice != null) ApiCompat.setCommDevice(routerAudio, previousDevice);
                } else {
                    routerAudio.setSpeakerphoneOn(audioRouter.wasSpeakerphoneOn);
                }
                routerAudio.setMode(audioRouter.previousMode);
                AudioFocusRequest focusRequest;
                // A focus request object exists only when focus was taken through the API 26
                // request path. Otherwise the older listener-based abandon call is used.
                if (sdk >= 26 && (focusRequest = audioRouter.focusRequest) != null) {
                    NotificationHelpers.abandonAudioFocus(routerAudio, focusRequest);
                } else {
                    routerAudio.abandonAudioFocus(audioRouter.focusListener);
                }
                audioRouter.activity.setVolumeControlStream(Integer.MIN_VALUE);
            }
        }
        stopService(new Intent(this, CallForegroundService.class));
        // Only the failure path sets failureReason, so a normal hang-up closes the screen without
        // a toast.
        if (failureReason != null) Toast.makeText(this, failureReason, Toast.LENGTH_LONG).show();
        finish();
    }

    public final void startCall(final JSONArray iceServers, final boolean initiator) {
        // The guard makes a second call harmless, for example when both a session reply and a
        // retry arrive, and stops setup after teardown.
        if (peerConnection != null || isFinished) return;
        updateCallUi();
        try {
        // The factory must be initialized before any WebRTC object is created. A missing native
        // library shows up here as a LinkageError, which the catch at the end handles.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(this).createInitializationOptions());
        audioRouter = new AudioRouter(this);
        audioRouter.start();
        eglBase = EglBase.create();
        // Voice-communication usage with speech content tells the platform to treat playback as
        // call audio for routing and echo handling.
        JavaAudioDeviceModule audioDeviceModule = JavaAudioDeviceModule.builder(getApplicationContext())
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setAudioTrackStateCallback(new AudioTrackStateListener(this))
                .setAudioTrackErrorCallback(new WebRtcErrorListener(this))
                .createAudioDeviceModule();
        peerConnectionFactory = PeerConnectionFactory.builder()
                .setAudioDeviceModule(audioDeviceModule)
                .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
                .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                .createPeerConnectionFactory();
        // The factory keeps its own reference to the audio module, so the local reference is
        // released right after the factory is built.
        audioDeviceModule.release();
        // Renderers exist only once updateCallUi has created them for a connected video call.
        // Voice calls skip renderer setup entirely.
        if (remoteRenderer != null) {
            remoteRenderer.init(eglBase.getEglBaseContext(), new CallRendererEvents(this));
            localRenderer.init(eglBase.getEglBaseContext(), new RendererEventsAdapter(this));
            // The local preview is mirrored like a selfie and drawn over the remote surface as a
            // media overlay.
            localRenderer.setMirror(true);
            localRenderer.setZOrderMediaOverlay(true);
        }
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int startingAudioMode = audioManager.getMode();
        boolean startingSpeakerphone = audioManager.isSpeakerphoneOn();
        Intent serviceIntent = new Intent(this, CallForegroundService.class)
                .putExtra("video", callMode.equals("video"))
                .putExtra("name", peerName)
                .putExtra("language", AppUtils.resolveLanguage(this, getIntent()));
        // API 26 and later need the foreground-service start path. Older versions use a plain
        // startService.
        if (android.os.Build.VERSION.SDK_INT >= 26) NotificationHelpers.startCallService(this, serviceIntent); else startService(serviceIntent);

        List<PeerConnection.IceServer> configuredIce = new ArrayList<>();
        if (iceServers != null) {
            // Each entry may give urls as one string or as an array. Entries with no usable urls
            // are skipped, and missing username or credential fields become empty strings.
            for (int i = 0; i < iceServers.length(); i++) {
                JSONObject ice = iceServers.optJSONObject(i);
                if (ice == null) continue;
                List<String> urls = new ArrayList<>();
                Object rawUrls = ice.opt("urls");
                if (rawUrls instanceof JSONArray) {
                    for (int j = 0; j < ((JSONArray) rawUrls).length(); j++) urls.add(((JSONArray) rawUrls).optString(j));
                } else if (rawUrls instanceof String) {
                    urls.add((String) rawUrls);
                }
                for (String url : urls) {
                    // For example, one entry with urls ["stun:…", "turn:…"] sets the relay flag
                    // because of its second URL.
                    if (url.startsWith("turn:") || url.startsWith("turns:")) usingTurnRelay = true;
                }
                if (!urls.isEmpty()) {
                    configuredIce.add(PeerConnection.IceServer.builder(urls)
                            .setUsername(ice.optString("username"))
                            .setPassword(ice.optString("credential"))
                            .createIceServer());
                }
            }
        }
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(configuredIce);
        // Unified Plan with max-bundle carries audio and video over one transport. Continual
        // gathering keeps collecting candidates after the first set.
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        configuration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // When a TURN server is configured, ICE is restricted to relay candidates.
        if (usingTurnRelay) configuration.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        peerConnection = peerConnectionFactory.createPeerConnection(configuration, new CallPeerObserver(this));
        // createPeerConnection can return null. That is turned into an exception here so the catch
        // below reports it through failCall.
        if (peerConnection == null) throw new IllegalStateException("Peer connection unavailable");

        audioSource = peerConnectionFactory.createAudioSource(new MediaConstraints());
        audioTrack = peerConnectionFactory.createAudioTrack("wetalk-audio", audioSource);
        // Audio and video tracks share the stream id "wetalk", so the remote side can group them
        // as one stream.
        peerConnection.addTrack(audioTrack, Arrays.asList("wetalk"));
        peerConnection.setAudioPlayout(true);
        peerConnection.setAudioRecording(true);

        if (callMode.equals("video")) {
            CameraEnumerator enumerator = new Camera2Enumerator(this);
            String cameraName = null;
            for (String name : enumerator.getDeviceNames()) {
                // The front camera is preferred. Otherwise the first enumerated camera is used,
                // and with no cameras at all the call fails.
                if (enumerator.isFrontFacing(name)) { cameraName = name; break; }
            }
            if (cameraName == null && enumerator.getDeviceNames().length > 0) cameraName = enumerator.getDeviceNames()[0];
            if (cameraName == null) throw new IllegalStateException(localize("لا توجد كاميرا متاحة", "No camera available"));
            cameraCapturer = enumerator.createCapturer(cameraName, null);
            if (cameraCapturer == null) throw new IllegalStateException("Camera unavailable");
            surfaceTextureHelper = SurfaceTextureHelper.create("WeTalkCamera", eglBase.getEglBaseContext());
            videoSource = peerConnectionFactory.createVideoSource(false);
            cameraCapturer.initialize(surfaceTextureHelper, this, videoSource.getCapturerObserver());
            // Capture is requested at 640×480 and 24 frames per second. The camera may pick the
            // closest format it supports.
            cameraCapturer.startCapture(640, 480, 24);
            videoTrack = peerConnectionFactory.createVideoTrack("wetalk-video", videoSource);
            // The local frames are drawn into the preview renderer and also sent to the peer
            // through the track added next.
            videoTrack.addSink(localRenderer);
            peerConnection.addTrack(videoTrack, Arrays.asList("wetalk"));
        }
        updateCallUi();
        statusText.setText(localize("جارٍ الاتصال…", "Connecting…"));
        // Only the initiating side creates an offer. The other side waits for the remote offer and
        // answers it.
        if (initiator) peerConnection.createOffer(new LocalDescriptionCallback(this), offerConstraints());
        } catch (Exception | LinkageError error) {
            // Any setup failure, including a missing camera or a library link error, ends the call
            // with the exception message added to the localized prefix.
            failCall(localize("تعذّر تجهيز المكالمة: ", "Unable to prepare call: ") + error.getMessage());
        }
    }

    public final MediaConstraints offerConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // A voice call offers to receive audio only, so the remote side is not asked to send
        // video.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", callMode.equals("video") ? "true" : "false"));
        return constraints;
    }

    public final void renderControls(boolean acceptMode) {
        // The controls are rebuilt from scratch each time, so calling this again after a mute or
        // speaker change shows the new labels and colours.
        controlsLayout.removeAllViews();
        if (acceptMode) {
            addControlButton(localize("قبول", "Accept"), R.drawable.wt_phone, 0xFF079A7F, new CallActionTask(this, 7));
            addControlButton(localize("رفض", "Decline"), R.drawable.wt_close, 0xFFDC4E65, new CallActionTask(this, 8));
        } else {
            addControlButton(localize(muted ? "تشغيل الصوت" : "كتم", muted ? "Unmute" : "Mute"), R.drawable.fx_35435_3679, muted ? 0xFF9A6A22 : 0xFF9CA3AF, new CallActionTask(this, 9));
            if (callMode.equals("video")) {
                addControlButton(localize("الكاميرا", "Camera"), R.drawable.wt_video, cameraOff ? 0xFF9A6A22 : 0xFF9CA3AF, new CallActionTask(this, 0));
                addControlButton(localize("تبديل", "Switch"), R.drawable.wt_camera_switch, 0xFF9CA3AF, new CallActionTask(this, 1));
            } else {
                // Before startCall the router does not exist, so the speaker button starts in its
                // off colour.
                boolean speaker = audioRouter != null && audioRouter.speakerphoneOn;
                int speakerColour = speaker ? 0xFF087F83 : 0xFF9CA3AF;
                addControlButton(localize("مكبر الصوت", "Speaker"), R.drawable.fx_35435_3673, speakerColour, new CallActionTask(this, 2));
            }
            addControlButton(localize("إنهاء", "End"), R.drawable.fx_35435_3676, 0xFFDC4E65, new CallActionTask(this, 3));
            // Voice calls place the end button between mute and speaker.
            if (!callMode.equals("video") && controlsLayout.getChildCount() == 3) {
                View lastControl = controlsLayout.getChildAt(2);
                controlsLayout.removeView(lastControl);
                controlsLayout.addView(lastControl, 1);
            }
        }
    }

    public final void addControlButton(String label, int iconRes, int colour, final Runnable action) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        ImageButton button = new ImageButton(this);
        button.setContentDescription(label);
        button.setImageResource(iconRes);
        button.setImageTintList(android.content.res.ColorStateList.valueOf(0xFF000000));
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(colour);
        background.setCornerRadius(dp(40));
        button.setBackground(background);
        button.setPadding(dp(15), dp(15), dp(15), dp(15));
        // The Runnable is wrapped by the shared click listener rather than set directly as the
        // click handler.
        button.setOnClickListener(new RunnableClickListener2(action, 10));
        // The size follows the colour: the red end and decline buttons are 72dp, all others 56dp.
        int size = colour == 0xFFDC4E65 ? 72 : 56;
        container.addView(button, new LinearLayout.LayoutParams(dp(size), dp(size)));
        // Zero width with weight 1 gives every control an equal share of the row, whatever its
        // label length.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        controlsLayout.addView(container, lp);
    }

    public final TextView createLabel(int sp, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        view.setTypeface(typeface);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    /** Loads the peer's avatar when it resolves to a site-relative path. */
    public final void loadAvatar(final String url) {
        if (url == null || url.isEmpty() || backgroundExecutor.isShutdown()) return;
        // Removing the site prefix leaves its trailing slash, so an absolute URL on that site
        // becomes a path starting with "/".
        String candidate = url.startsWith("https://app.example/") ? url.substring(19) : url;
        // Only single-slash relative paths are loaded, such as "/media/a.png". Protocol-relative
        // "//host/…" and URLs on other hosts are rejected.
        if (!candidate.startsWith("/") || candidate.startsWith("//")) return;
        backgroundExecutor.execute(new NativeCallTask2(this, candidate, url, 0));
    }

    public final void acceptCall() {
        // Both onCreate and onNewIntent can reach this method, and the acceptSent latch ensures
        // the accept task is queued only once per call.
        if (isFinished || callId.isEmpty() || acceptSent) return;
        acceptSent = true;
        backgroundExecutor.execute(new CallActionTask(this, 6));
    }

    public final void sendSignal(JSONObject body, JsonCallback callback) {
        // When the call is over or the executor has been shut down, the signal is dropped silently
        // and its callback never runs.
        if (isFinished || backgroundExecutor.isShutdown()) return;
        backgroundExecutor.execute(new CallRunnable(this, body, callback));
    }

    public final void startRingtone() {
        if (ringtonePlayer != null || isFinished) return;
        try {
            // MediaPlayer.create can return null if the resource cannot be prepared, which the
            // next check handles. A runtime failure is cleaned up through stopRingtone.
            ringtonePlayer = MediaPlayer.create(this, R.raw.call_ringtone, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build(), 0);
            if (ringtonePlayer != null) {
                ringtonePlayer.setLooping(true);
                ringtonePlayer.start();
            }
        } catch (RuntimeException ignored) {
            stopRingtone();
        }
    }

    public final void stopRingtone() {
        if (ringtonePlayer == null) return;
        try {
            ringtonePlayer.stop();
            ringtonePlayer.release();
        } catch (Exception ignored) { }
        // The player reference is cleared even if stop or release threw, so a later startRingtone
        // can create a fresh player.
        ringtonePlayer = null;
    }

    public final void updateCallUi() {
        boolean video = callMode.equals("video");
        titleText.setText(localize(video ? "مكالمة مرئية" : "مكالمة صوتية", video ? "Video call" : "Voice call"));
        // For example, in a connected video call whose remote video has not started, the remote
        // area is shown with the avatar panel on top and the small name label hidden.
        nameText.setVisibility(video && isConnected && remoteVideoActive ? View.VISIBLE : View.GONE);
        remoteContainer.setVisibility(video && isConnected ? View.VISIBLE : View.GONE);
        peerInfoLayout.setVisibility(video && isConnected && remoteVideoActive ? View.GONE : View.VISIBLE);
        // The renderers are created lazily on the first connected video update and never removed,
        // so this block runs at most once per screen.
        if (video && isConnected && remoteRenderer == null) {
            remoteRenderer = new SurfaceViewRenderer(this);
            localRenderer = new SurfaceViewRenderer(this);
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            remoteContainer.addView(remoteRenderer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            FrameLayout.LayoutParams localParams = new FrameLayout.LayoutParams(dp(94), dp(140), Gravity.BOTTOM | Gravity.END);
            localParams.setMargins(0, 0, dp(8), dp(8));
            videoContainer.addView(localRenderer, localParams);
        }
        // The preview is INVISIBLE rather than GONE, so it keeps its place in the layout while
        // hidden.
        if (localRenderer != null) localRenderer.setVisibility(video && isConnected && peerConnection != null ? View.VISIBLE : View.INVISIBLE);
    }

    public final String localize(String ar, String en) {
        // The language is resolved again from the current intent on every call, so an intent
        // replaced in onNewIntent changes the language of later text.
        return AppUtils.localize(AppUtils.resolveLanguage(this, getIntent()), ar, en);
    }

    public final int dp(int value) {
        // Converts dp to pixels using the display density, rounded to the nearest pixel. At
        // density 2.75, dp(18) is 49.5, which rounds to 50.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

}
