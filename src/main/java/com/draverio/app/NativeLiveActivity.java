/*
 * Builds its whole screen in code and runs in one of two modes, chosen once in onCreate. With a
 * non-empty "id" extra it shows a TextureView and a play button for watching. Otherwise it shows a
 * publishing form with title, description, audience and camera choices, a preview area, and
 * Preview, Publish and Stop buttons. A preview starts in startPreviewAfterConsent, which gathers
 * runtime permissions, and the camera opens in openCamera once the preview flag, the resumed flag
 * and the surface all allow it. stopStream is the single teardown path: it clears the flags,
 * closes the session, recorder, camera and surface in that order, deletes the output file and
 * hands backend cleanup to the background executor. onPause and onDestroy both go through
 * stopStream and releaseMedia, so nothing keeps capturing once the screen is left.
 */
package com.draverio.app;

import app.text.TaskRunnable;

import app.ui.WeTalkHelper;
import app.ui.ByteSizeCache;
import app.ui.ActionRunnable3;
import app.ui.LiveTask;
import app.ui.AudienceSelector;
import app.ui.SwitchCallback;
import app.ui.VideoAspectRatioListener;
import app.ui.CameraStateCallback;
import app.ui.RunnableClickListener2;
import app.ui.LiveBroadcast;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.compat.InsetsUtil;
import app.compat.LegacyWindowHelper;
import app.compat.ArrowClickListener;

import app.io.ApiClient;

/**
 * Live studio for publishing a camera stream, or a viewer for an existing stream
 * when an "id" extra is passed.
 */
public final class NativeLiveActivity extends Activity implements TextureView.SurfaceTextureListener {
  /**
   * onRequestPermissionsResult compares against this code and ignores results from any other
   * request.
   */
  private static final int PERMISSION_REQUEST_CODE = 701;
  // Read into unused locals by the live screen's callbacks; nothing branches on it.
  public static final int MODE_NONE = 0;

  /**
   * Camera open results, the delayed task in openCamera and the watchdog are all posted here, and
   * onDestroy clears every pending message on it.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Being single-threaded, it runs queued jobs one at a time in submission order; once onDestroy
   * shuts it down, releaseCleanupTask falls back to a thread of its own.
   */
  public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
  /**
   * onDestroy stops this pool with shutdownNow, which interrupts running work instead of waiting
   * for it to finish.
   */
  public final ExecutorService mediaExecutor = Executors.newFixedThreadPool(2);

  public LinearLayout rootLayout;
  public LinearLayout formLayout;

  /**
   * Created in onCreate; its helper is cast to WeTalkHelper wherever the code checks for a
   * signed-in user.
   */
  public ApiClient authHolder;
  public LinearLayout advancedLayout;
  public Spinner audienceSpinner;
  public Spinner cameraSpinner;

  public Button audienceButton;
  public Button previewButton;
  public Button publishButton;

  public Button stopButton;

  public CheckBox micCheckBox;
  public EditText titleInput;
  public EditText descriptionInput;
  public TextView statusLabel;
  public TextureView previewView;
  public Button playButton;

  /**
   * Released and nulled by releaseMedia; while it is set, onSurfaceTextureSizeChanged fits the
   * preview to its video size.
   */
  public MediaPlayer mediaPlayer;
  public MediaRecorder mediaRecorder;
  /**
   * Non-null while a camera is open, and openCamera returns early while it is set, so a second
   * open cannot start.
   */
  public CameraDevice cameraDevice;
  public CameraCaptureSession captureSession;
  public Surface previewSurface;
  /**
   * Bounded at 4 * 1024 * 1024 = 4,194,304 bytes and emptied in onDestroy.
   */
  public final ByteSizeCache frameCache = new ByteSizeCache(4 * 1024 * 1024, 2);

  public String languageCode = "";
  public Typeface appFont;

  /**
   * After onCreate this is always "ar", "fr" or "en"; localize and the root layout direction read
   * it.
   */
  public String language = "ar";
  /**
   * Empty selects the publishing studio and non-empty the viewer; onCreate never leaves it null.
   */
  public String streamId = "";

  public String cameraId = "";
  /**
   * Defaults hold until openCamera reads the chosen camera; captureSize also sizes the preview
   * transform when no player exists.
   */
  public int sensorOrientation = 90;
  public Size captureSize = new Size(640, 480);
  /**
   * Prefers 640x480; otherwise the largest mode at or below 1280x720.
   */
  public static Size chooseVideoSize(Size[] sizes) {
    // A null or empty list falls back to 640x480 without asking the device.
    if (sizes == null || sizes.length == 0) return new Size(640, 480);
    Size best = null;
    for (Size s : sizes) {
      // An exact 640x480 match returns at once, even if a larger qualifying mode came earlier.
      if (s.getWidth() == 640 && s.getHeight() == 480) return s;
      if (s.getWidth() <= 1280 && s.getHeight() <= 720) {
        // Areas are multiplied as long so width times height cannot overflow int; 1280x720
        // (921,600) beats 960x540 (518,400), and on equal areas the earlier mode is kept.
        if (best == null || (long) s.getWidth() * s.getHeight() > (long) best.getWidth() * best.getHeight()) best = s;
      }
    }
    // Reached only when every mode is wider than 1280 or taller than 720; openCamera turns this
    // exception into a stopStream message.
    if (best == null) throw new IllegalArgumentException("No camera mode at or below 720p");
    return best;
  }
  public boolean frontCamera;
  /**
   * Set by startPreviewAfterConsent and cleared only by stopStream; it blocks a second preview
   * start and gates openCamera.
   */
  public boolean previewStarting;
  public long lastStartTime;
  public boolean streamReady;
  /**
   * Volatile so that threads other than the main one see the false that stopStream writes.
   */
  public volatile boolean isPublishing;
  public volatile boolean isRecording;
  /**
   * stopStream deletes and nulls this file, so no recording is kept after a stop.
   */
  public File outputFile;

  public long elapsedBase;

  /**
   * stopStream marks this cancelled and then passes it to releaseCleanupTask.
   */
  public LiveBroadcast cleanupTask;
  public AudienceSelector liveSession;
  /**
   * Keeps loadOptionsIfReady from queuing the options load a second time.
   */
  public boolean optionsLoading;

  public boolean isResumed;
  public boolean isDestroyed;

  // Removed from the handler on every stop.
  public final TaskRunnable maxDurationWatchdog = new TaskRunnable(5, this);

  /**
   * Depth-first: it sets the view itself and then every descendant, so one call toggles a whole
   * section; stopStream uses it to re-enable advancedLayout.
   */
  public static void setEnabledRecursive(View view, boolean enabled) {
    view.setEnabled(enabled);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) setEnabledRecursive(group.getChildAt(i), enabled);
    }
  }

  /** Opus on Android 10+ when an encoder exists, otherwise Vorbis. */
  public final int chooseAudioEncoder() {
    boolean hasOpus = false;
    boolean hasVorbis = false;
    // Scans the regular codec list once, skipping decoders, and notes any encoder that advertises
    // the Opus or Vorbis MIME type, compared case-insensitively.
    for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
      if (!info.isEncoder()) continue;
      for (String type : info.getSupportedTypes()) {
        if (type.equalsIgnoreCase("audio/opus")) hasOpus = true;
        if (type.equalsIgnoreCase("audio/vorbis")) hasVorbis = true;
      }
    }
    // On API 29 and later Opus wins whenever an encoder exists, even if Vorbis does too; below API
    // 29 Opus is never chosen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasOpus) return MediaRecorder.AudioEncoder.OPUS;
    if (!hasVorbis) {
      // Throws instead of falling back when no Vorbis encoder exists, and the message tells the
      // user to turn off the microphone.
      throw new IllegalStateException(localize("لا يتوفر ترميز صوت WebM. أوقف الميكروفون للمتابعة بفيديو فقط.", "No WebM audio encoder. Turn off the microphone to stream video only.", "Aucun encodeur audio WebM. Désactivez le microphone pour diffuser la vidéo seule."));
    }
    return MediaRecorder.AudioEncoder.VORBIS;
  }

  /**
   * Reads the extras, builds the view tree for the chosen mode, then decides from the stored
   * session whether controls stay disabled or loading begins.
   */
  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    authHolder = new ApiClient(this, 2);
    language = getIntent().getStringExtra("language");
    // A missing or unknown extra falls back to Arabic; null also lands here, because
    // contains(null) is false for this list.
    if (!Arrays.asList("ar", "fr", "en").contains(language)) language = "ar";
    String requestedId = getIntent().getStringExtra("id");
    // A null extra becomes empty, so the later isEmpty checks select the studio without separate
    // null checks.
    streamId = requestedId == null ? "" : requestedId;

    // If the asset cannot be loaded the default typeface is used, so createLabel and createButton
    // always get a font.
    try { appFont = Typeface.createFromAsset(getAssets(), "Cairo-VF.ttf"); }
    catch (Exception ignored) { appFont = Typeface.DEFAULT; }

    // Resizing for the keyboard keeps the lower form fields reachable while typing.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Let the content lay out behind the system bars.
    Window window = getWindow();
    // API 30 and later, and older versions, use different helpers for the same edge-to-edge
    // setting.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      ArrowClickListener.setDecorFits(window, false);
    } else {
      LegacyWindowHelper.setDecorFits(window, false);
    }
    rootLayout = new LinearLayout(this);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    rootLayout.setBackgroundColor(0xFFF5F6F3);
    // Arabic lays the whole tree out right to left; French and English lay it out left to right.
    rootLayout.setLayoutDirection("ar".equals(language) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    rootLayout.setPadding(dp(12), 0, dp(12), 0);
    setContentView(rootLayout);
    // System bar padding is handed to this callback, because the window no longer fits the bars
    // itself.
    InsetsUtil.applyInsets(rootLayout, new SwitchCallback(4, this));

    LinearLayout header = new LinearLayout(this);
    header.setGravity(Gravity.CENTER_VERTICAL);
    header.addView(createButton(localize("رجوع", "Back", "Retour"), new LiveTask(this, 6)), new LinearLayout.LayoutParams(dp(80), dp(42)));
    // The title depends on the mode, since an empty streamId means the studio.
    TextView screenTitle = createLabel(20, streamId.isEmpty()
      ? localize("بث مباشر", "Live studio", "Studio en direct")
      : localize("مشاهدة البث", "Watch live", "Voir le direct"));
    screenTitle.setPadding(dp(14), 0, dp(14), 0);
    header.addView(screenTitle);
    rootLayout.addView(header);

    statusLabel = createLabel(12, streamId.isEmpty()
      ? localize("جارٍ التحقق من خدمة البث…", "Checking live service…", "Vérification du direct…")
      : localize("اضغط تشغيل لمشاهدة البث", "Press play to watch", "Appuyez sur Lire pour regarder"));
    // A live region so screen readers announce status changes.
    statusLabel.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    rootLayout.addView(statusLabel);

    if (!streamId.isEmpty()) {
      previewView = new TextureView(this);
      previewView.setSurfaceTextureListener(this);
      // A height of 0 with weight 1 gives the video all vertical space left after the header, the
      // status label and the rows below it.
      rootLayout.addView(previewView, new LinearLayout.LayoutParams(-1, 0, 1));
      playButton = createButton(localize("تشغيل / إعادة المحاولة", "Play / retry", "Lire / réessayer"), new LiveTask(this, 7));
      rootLayout.addView(playButton);
      rootLayout.addView(createLabel(10, localize("البث غير مسجّل. الوصول يخضع لجمهور المنشور.", "No recording is saved. Post audience rules apply.", "Aucun enregistrement conservé. L’audience de la publication s’applique.")));
      // Viewer mode never opens the publisher studio.
    } else {
    // The same weighted height makes the form scroll within the space left under the header and
    // status label.
    ScrollView scrollView = new ScrollView(this); scrollView.setFillViewport(false); rootLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1));
    formLayout = new LinearLayout(this); formLayout.setOrientation(LinearLayout.VERTICAL); formLayout.setPadding(dp(18), dp(18), dp(18), dp(18));
    GradientDrawable card = new GradientDrawable(); card.setColor(0xFFFFFFFF); card.setCornerRadius(dp(18)); card.setStroke(dp(1), 0xFFE8EEEA); formLayout.setBackground(card);
    scrollView.addView(formLayout);

    // createInputField adds each field to formLayout itself, so formLayout must already exist when
    // these calls run.
    titleInput = createInputField(120, localize("عنوان البث", "Stream title", "Titre du direct"));
    // The description is capped at 5,000 characters and shows at most three lines.
    descriptionInput = createInputField(5_000, localize("الوصف (اختياري)", "Description (optional)", "Description (facultative)")); descriptionInput.setMaxLines(3);
    audienceSpinner = new Spinner(this); audienceSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{localize("عام", "Public", "Public"), localize("الأصدقاء", "Friends", "Amis"), localize("أنا فقط", "Only me", "Moi uniquement")})); formLayout.addView(audienceSpinner);
    // Audience, tagging and AI options live in a collapsed section.
    audienceButton = createButton(localize("خيارات الجمهور والإشارة وAI", "Audience, tagging and AI options", "Options d’audience, identifications et IA"), new LiveTask(this, 8));
    audienceButton.setTextSize(12); audienceButton.setTextColor(0xFF087F83);
    GradientDrawable audienceButtonBg = new GradientDrawable(); audienceButtonBg.setColor(0xFFE6F2EF); audienceButtonBg.setCornerRadius(dp(10));
    audienceButton.setBackground(audienceButtonBg);
    formLayout.addView(audienceButton, new LinearLayout.LayoutParams(-1, dp(40)));
    // The advanced section starts hidden (GONE) and takes no space until it is shown.
    advancedLayout = new LinearLayout(this);
    advancedLayout.setOrientation(LinearLayout.VERTICAL);
    advancedLayout.setVisibility(View.GONE);
    formLayout.addView(advancedLayout, new LinearLayout.LayoutParams(-1, -2));
    // Position 0 is the front camera and position 1 the back camera; openCamera maps the selection
    // by this order.
    cameraSpinner = new Spinner(this); cameraSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{localize("الكاميرا الأمامية", "Front camera", "Caméra avant"), localize("الكاميرا الخلفية", "Back camera", "Caméra arrière")})); formLayout.addView(cameraSpinner);
    // Checked by default; its state decides whether startPreviewAfterConsent also asks for the
    // microphone.
    micCheckBox = new CheckBox(this); micCheckBox.setText(localize("تفعيل الميكروفون", "Enable microphone", "Activer le microphone")); micCheckBox.setTypeface(appFont); micCheckBox.setChecked(true); formLayout.addView(micCheckBox);
    formLayout.addView(createLabel(11, localize("المعاينة محلية حتى تضغط نشر. التصوير أفقي، بحد أقصى 30 دقيقة. يتوقف البث عند مغادرة هذه الشاشة، ولا يُحفظ تسجيل.", "Preview stays local until Publish. Landscape recording, up to 30 minutes. Leaving this screen stops the stream; no recording is saved.", "L’aperçu reste local avant Publier. Capture horizontale, 30 minutes maximum. Quitter cet écran arrête le direct ; aucun enregistrement conservé.")));
    previewView = new TextureView(this); previewView.setSurfaceTextureListener(this);
    FrameLayout previewContainer = new FrameLayout(this);
    GradientDrawable previewBg = new GradientDrawable(); previewBg.setColor(0xFF102626); previewBg.setCornerRadius(dp(12));
    previewContainer.setBackground(previewBg);
    // Clipping to the outline makes the video follow the rounded corners of the dark background.
    previewContainer.setClipToOutline(true);
    previewContainer.addView(previewView, new FrameLayout.LayoutParams(-1, -1));
    formLayout.addView(previewContainer, new LinearLayout.LayoutParams(-1, dp(185)));
    previewContainer.addOnLayoutChangeListener(new VideoAspectRatioListener(this, previewContainer));
    // Preview, Publish and Stop all start disabled; the check below keeps them that way when no
    // one is signed in.
    previewButton = createButton(localize("معاينة الكاميرا", "Preview camera", "Aperçu caméra"), new LiveTask(this, 9)); previewButton.setEnabled(false); formLayout.addView(previewButton);
    publishButton = createButton(localize("نشر البث", "Publish live", "Publier le direct"), new LiveTask(this, 10)); publishButton.setEnabled(false); formLayout.addView(publishButton);
    stopButton = createButton(localize("إيقاف المعاينة والبث", "Stop preview and stream", "Arrêter aperçu et direct"), new LiveTask(this, 0)); stopButton.setEnabled(false); formLayout.addView(stopButton);
    }

    // A null session means signed out, so every control that could start a stream or playback is
    // disabled; the null checks are there because only one mode's buttons exist.
    if (((WeTalkHelper) authHolder.helper).loadSession() == null) {
      statusLabel.setText(localize("سجّل الدخول أولًا", "Sign in first", "Connectez-vous d’abord"));
      if (previewButton != null) previewButton.setEnabled(false);
      if (publishButton != null) publishButton.setEnabled(false);
      if (playButton != null) playButton.setEnabled(false);
    } else if (streamId.isEmpty()) {
      // The session value is stored before any background work, so isSessionCurrent can later spot
      // an account change.
      signedInUserId = ((WeTalkHelper) authHolder.helper).loadSession(); backgroundExecutor.execute(new LiveTask(this, 4)); loadOptionsIfReady();
    } else if (!LiveBroadcast.isSessionId(streamId)) {
      statusLabel.setText(localize("رابط البث غير صالح", "Invalid live stream", "Direct non valide"));
      playButton.setEnabled(false);
    }
  }

  /**
   * Holds the session value captured in onCreate for the studio, and stays empty in viewer mode or
   * when signed out.
   */
  public String signedInUserId = "";

  /**
   * Null is a no-op; otherwise the task is marked cancelled before its cleanup is run off the main
   * thread.
   */
  public final void releaseCleanupTask(LiveBroadcast task) {
    if (task == null) return;
    task.cancelled = true;
    // Once onDestroy has called shutdown, the executor rejects new work and the catch below runs
    // the cleanup on a separate named thread.
    try { backgroundExecutor.execute(new ActionRunnable3(9, task)); }
    catch (RejectedExecutionException ignored) {
      // A rejected shutdown task must not silently abandon a live backend record.
      new Thread(new ActionRunnable3(9, task), "live-cleanup").start();
    }
  }

  /**
   * Does nothing while loading, after destruction, in viewer mode, when signed out, or before the
   * studio's audience button exists; only then does it set the flag, relabel the button and queue
   * the load.
   */
  public final void loadOptionsIfReady() {
    if (optionsLoading || isDestroyed || !streamId.isEmpty()) return;
    if (((WeTalkHelper) authHolder.helper).loadSession() == null || audienceButton == null) return;
    optionsLoading = true;
    audienceButton.setText(localize("جارٍ تحميل خيارات المحتوى…", "Loading content options…", "Chargement des options du contenu…"));
    backgroundExecutor.execute(new LiveTask(this, 5));
  }

  /**
   * True only while the activity is alive and the stored session still equals the user captured in
   * onCreate; a sign-out (null) or a different account makes it false.
   */
  public final boolean isSessionCurrent() {
    if (!isDestroyed) {
      String userId = signedInUserId;
      if (userId != null && userId.equals(((WeTalkHelper) authHolder.helper).loadSession())) return true;
    }
    return false;
  }

  /**
   * Uses a non-blank exception message cut to at most 240 characters, so a 300-character message
   * keeps its first 240; a null or blank message gives the localized service-unavailable text.
   */
  public final String describeError(Exception e) {
    String message = e.getMessage();
    if (message != null && !message.trim().isEmpty()) return message.substring(0, Math.min(message.length(), 240));
    return localize("الخدمة غير متاحة. أعد المحاولة.", "Service unavailable. Try again.", "Service indisponible. Réessayez.");
  }

  private static final String CAMERA_PERMISSION = "android.permission.CAMERA";
  private static final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";

  public final void openCamera() {
    // These guards let both the surface callback and startPreviewAfterConsent call this, while
    // only one of them actually opens the device.
    if (cameraDevice != null || !previewStarting || !isResumed) return;
    try {
      CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
      int facing = cameraSpinner.getSelectedItemPosition() == 0 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
      String selectedId = null;
      CameraCharacteristics characteristics = null;
      // The first camera facing the chosen way is taken, and cameras that report no LENS_FACING
      // are skipped.
      for (String id : manager.getCameraIdList()) {
        CameraCharacteristics candidate = manager.getCameraCharacteristics(id);
        Integer lensFacing = candidate.get(CameraCharacteristics.LENS_FACING);
        if (lensFacing != null && lensFacing == facing) { selectedId = id; characteristics = candidate; break; }
      }
      if (selectedId == null) {
        throw new IllegalStateException(localize("الكاميرا المختارة غير متاحة", "Selected camera unavailable", "Caméra sélectionnée indisponible"));
      }
      cameraId = selectedId;
      frontCamera = facing == CameraCharacteristics.LENS_FACING_FRONT;
      Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
      // A missing sensor orientation is treated as 90 degrees.
      sensorOrientation = orientation == null ? 90 : orientation;
      StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
      // A missing configuration map takes chooseVideoSize's empty-list path and yields 640x480.
      captureSize = chooseVideoSize(map != null ? map.getOutputSizes(MediaRecorder.class) : null);
      // Front cameras use the inverse angle: a front sensor at 270 gives (360 - 270) % 360 = 90,
      // so ordinary landscape, while a front sensor at 90 gives 270, so reverse landscape. Back
      // cameras use the sensor value directly.
      int rotation = frontCamera ? (360 - sensorOrientation) % 360 : sensorOrientation;
      setRequestedOrientation(rotation == 270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      // Wait for the landscape configuration before opening the camera.
      if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
        // Posts a task delayed by 400 ms and returns, instead of opening while the configuration
        // is still portrait.
        mainHandler.postDelayed(new LiveTask(this, 1), 400L);
        return;
      }
      // Passing mainHandler makes CameraStateCallback receive the open results on the main thread.
      manager.openCamera(cameraId, new CameraStateCallback(this), mainHandler);
    } catch (Exception e) {
      stopStream(localize("تعذر تجهيز الكاميرا: ", "Could not prepare camera: ", "Préparation caméra impossible : ") + describeError(e));
    }
  }

  public final void releaseMedia() {
    // Errors from stop are ignored so that release and nulling always run; a second call finds the
    // fields already null and skips them.
    if (mediaPlayer != null) { try { mediaPlayer.stop(); } catch (Exception ignored) {} mediaPlayer.release(); mediaPlayer = null; }
    if (previewSurface != null) { previewSurface.release(); previewSurface = null; }
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  public final void stopStream(String message) {
    // The flags are cleared first, so callbacks that run after this point already see the stream
    // as stopped.
    isPublishing = false;
    isRecording = false;
    previewStarting = false;
    streamReady = false;
    mainHandler.removeCallbacks(maxDurationWatchdog);
    if (cleanupTask != null) cleanupTask.cancelled = true;
    // Repeating requests are stopped and pending captures aborted before the session closes;
    // errors there are ignored so that close still runs.
    if (captureSession != null) {
      try { captureSession.stopRepeating(); captureSession.abortCaptures(); } catch (Exception ignored) {}
      captureSession.close(); captureSession = null;
    }
    // MediaRecorder.stop throws when no valid data was recorded; the exception is ignored so
    // release still runs.
    if (mediaRecorder != null) { try { mediaRecorder.stop(); } catch (Exception ignored) {} mediaRecorder.release(); mediaRecorder = null; }
    // The camera is closed only after the session and recorder that used its output.
    if (cameraDevice != null) { cameraDevice.close(); cameraDevice = null; }
    if (previewSurface != null) { previewSurface.release(); previewSurface = null; }
    if (outputFile != null) { outputFile.delete(); outputFile = null; }
    // Backend cleanup is queued only after every local resource has been released.
    releaseCleanupTask(cleanupTask);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The UI is restored only in the studio while the activity lives, and a null previewButton
    // means viewer mode; so the empty message from onDestroy never reaches the screen.
    if (!isDestroyed && previewButton != null) {
      previewButton.setEnabled(true); publishButton.setEnabled(false); stopButton.setEnabled(false);
      cameraSpinner.setEnabled(true); micCheckBox.setEnabled(true);
      titleInput.setEnabled(true); descriptionInput.setEnabled(true); audienceSpinner.setEnabled(true);
      if (audienceButton != null) audienceButton.setEnabled(true);
      if (advancedLayout != null) setEnabledRecursive(advancedLayout, true);
      statusLabel.setText(message);
    }
  }

  public final void startPreviewAfterConsent() {
    // Does nothing unless the screen is resumed, alive and not already starting a preview.
    if (!isResumed || isDestroyed || previewStarting) return;
    String[] permissions = micCheckBox.isChecked()
      ? new String[]{CAMERA_PERMISSION, RECORD_AUDIO_PERMISSION}
      : new String[]{CAMERA_PERMISSION};
    for (String permission : permissions) {
      // If any one permission is missing, the whole set is requested and this returns; the flow
      // picks up again in onRequestPermissionsResult.
      if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        return;
      }
    }
    // Hides the keyboard and clears focus from the form before the camera takes over the screen.
    View focused = getCurrentFocus();
    if (focused != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
      focused.clearFocus();
    }
    // previewStarting is set before openCamera so its guard passes; if the surface is not ready
    // yet, onSurfaceTextureAvailable opens the camera later.
    previewStarting = true;
    previewButton.setEnabled(false); stopButton.setEnabled(true); cameraSpinner.setEnabled(false); micCheckBox.setEnabled(false);
    statusLabel.setText(localize("جارٍ فتح الكاميرا…", "Opening camera…", "Ouverture de la caméra…"));
    if (previewView.isAvailable()) openCamera();
  }

  @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode != PERMISSION_REQUEST_CODE) return;
    // An empty result array, as with a cancelled dialog, counts as denied.
    boolean permitted = grantResults.length > 0;
    // A single denied permission makes the whole request fail.
    for (int result : grantResults) permitted &= result == PackageManager.PERMISSION_GRANTED;
    // When permission is granted while paused, the user is told to press Preview later, because
    // startPreviewAfterConsent refuses to run without isResumed.
    if (permitted && !isResumed) { statusLabel.setText(localize("تم السماح. اضغط معاينة عندما تعود للشاشة.", "Permission granted. Press Preview when back on screen.", "Autorisation accordée. Appuyez sur Aperçu en revenant à l’écran.")); return; }
    if (permitted && isResumed) startPreviewAfterConsent();
    else statusLabel.setText(permitted
      ? localize("تم السماح. اضغط معاينة عندما تعود للشاشة.", "Permission granted. Press Preview when back on screen.", "Autorisation accordée. Appuyez sur Aperçu en revenant à l’écran.")
      : localize("يلزم السماح بالكاميرا والميكروفون المختار للمعاينة", "Allow the camera and selected microphone to preview", "Autorisez la caméra et le microphone sélectionné pour l’aperçu"));
  }

  /**
   * Resuming only sets the flag and does not restart a preview; the user has to press Preview
   * again.
   */
  @Override public final void onResume() { super.onResume(); isResumed = true; }

  @Override public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // Studio only: the camera opens here when the surface becomes available after a preview was
    // requested.
    if (streamId.isEmpty() && previewStarting && isResumed) openCamera();
  }
  @Override public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    // The studio tears down the whole stream while the viewer only releases its player; returning
    // true lets the TextureView release the SurfaceTexture.
    if (streamId.isEmpty()) stopStream(localize("أُغلقت المعاينة", "Preview closed", "Aperçu fermé"));
    else releaseMedia();
    return true;
  }
  @Override public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    // Refits the picture to the player's video size while a player exists, otherwise to the camera
    // capture size.
    applyPreviewTransform(mediaPlayer != null ? mediaPlayer.getVideoWidth() : captureSize.getWidth(), mediaPlayer != null ? mediaPlayer.getVideoHeight() : captureSize.getHeight());
  }
  @Override public final void onSurfaceTextureUpdated(SurfaceTexture surface) {}

  @Override public final void onPause() {
    isResumed = false;
    // Anything live or starting is stopped on leaving, and then the player is released and the
    // play button re-enabled for a later return.
    if (cameraDevice != null || previewStarting || isRecording || isPublishing) {
      stopStream(localize("توقف البث عند مغادرة الشاشة", "Stream stopped when leaving this screen", "Direct arrêté en quittant cet écran"));
    }
    releaseMedia();
    if (playButton != null) playButton.setEnabled(true);
    super.onPause();
  }

  @Override public final void onDestroy() {
    // The flag is set first so that stopStream skips the UI and other checks see the teardown;
    // backgroundExecutor is shut down last, so the cleanup queued by stopStream is still accepted.
    isDestroyed = true;
    if (liveSession != null) liveSession.dismissDialogs();
    mediaExecutor.shutdownNow();
    frameCache.evictAll();
    stopStream("");
    releaseMedia();
    // Drops every pending callback on the main handler, including the delayed task posted by
    // openCamera.
    mainHandler.removeCallbacksAndMessages(null);
    backgroundExecutor.shutdown();
    super.onDestroy();
  }

  /**
   * Text size is in sp, with the app font and 5 dp of padding above and below.
   */
  public final TextView createLabel(int size, String text) { TextView label = new TextView(this); label.setText(text); label.setTextSize(size); label.setTextColor(0xFF202B3C); label.setTypeface(appFont); label.setPadding(0, dp(5), 0, dp(5)); return label; }
  /**
   * Caps the length with a LengthFilter and adds the field to formLayout before returning it.
   */
  public final EditText createInputField(int maxLength, String hint) {
    EditText input = new EditText(this); input.setHint(hint); input.setTextSize(14);
    input.setTypeface(appFont);
    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    formLayout.addView(input, new LinearLayout.LayoutParams(-1, -2));
    return input;
  }
  /**
   * Fits the source inside the view, keeping its aspect ratio and centring it: 640x480 in a
   * 1080x600 view gives scale min(1.6875, 1.25) = 1.25, so an 800x600 picture, which means x
   * scales by 800/1080 ≈ 0.74 and y by 1.0.
   */
  public final void applyPreviewTransform(int sourceWidth, int sourceHeight) {
    int viewWidth = previewView.getWidth(), viewHeight = previewView.getHeight();
    // A zero size, such as a view not yet laid out or a player with no video size yet, leaves the
    // current transform in place.
    if (sourceWidth <= 0 || sourceHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
    float scale = Math.min((float) viewWidth / sourceWidth, (float) viewHeight / sourceHeight);
    Matrix matrix = new Matrix();
    // TextureView applies this to its actual size. Scaling the view width/height independently stretches video.
    matrix.setScale((sourceWidth * scale) / viewWidth, (sourceHeight * scale) / viewHeight, viewWidth / 2f, viewHeight / 2f);
    previewView.setTransform(matrix);
  }
  /**
   * Builds a full-width 46 dp button with an 8 dp top margin; clicks run the given action through
   * RunnableClickListener2.
   */
  public final Button createButton(String text, Runnable action) {
    Button button = new Button(this); button.setText(text);
    button.setTextSize(13);
    button.setTypeface(appFont); button.setAllCaps(false);
    button.setTextColor(0xFFFFFFFF);
    GradientDrawable background = new GradientDrawable(); background.setColor(0xFF087F83); background.setCornerRadius(dp(12));
    button.setBackground(background);
    button.setOnClickListener(new RunnableClickListener2(action, 14));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(46)); params.topMargin = dp(8); button.setLayoutParams(params);
    return button;
  }
  /**
   * French and English need an exact code match; anything else, null included, returns the Arabic
   * text.
   */
  public final String localize(String ar, String en, String fr) { if ("fr".equals(language)) return fr; return "en".equals(language) ? en : ar; }
  /**
   * Rounds dp times the display density, so 12 dp at a density of 2.75 gives 33 px.
   */
  public final int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }
}
