/*
 * Starts the live recording once the capture session that feeds both the preview and the
 * MediaRecorder is configured. A session that is no longer wanted is closed. Otherwise it becomes
 * the activity's captureSession with a repeating record request, the recorder starts, publishing
 * begins with the clock, and the growing recording is uploaded off the main thread. A
 * configuration failure, or any exception during setup, stops the stream with a message.
 */
package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import com.draverio.app.NativeLiveActivity;

public final class RecordingSessionCallback extends CameraCaptureSession.StateCallback {
    public final NativeLiveActivity activity;
    public final CameraDevice camera;
    public final MediaRecorder recorder;
    public final Surface recorderSurface;

    public RecordingSessionCallback(NativeLiveActivity activity, CameraDevice camera, MediaRecorder recorder, Surface recorderSurface) {
        this.activity = activity;
        this.camera = camera;
        this.recorder = recorder;
        this.recorderSurface = recorderSurface;
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        NativeLiveActivity activity = this.activity;
        activity.stopStream(activity.localize("تعذر بدء تسجيل البث", "Could not start the stream recording", "Impossible de démarrer l’enregistrement du direct"));
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        NativeLiveActivity activity = this.activity;
        // A session for a camera or recorder that has since been replaced, or one arriving after
        // the stream stopped or the screen paused, is closed instead of used.
        if (camera != activity.cameraDevice || recorder != activity.mediaRecorder || !activity.isRecording || !activity.isResumed || activity.isDestroyed) {
            session.close();
            return;
        }
        activity.captureSession = session;
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(activity.previewSurface);
            builder.addTarget(recorderSurface);
            session.setRepeatingRequest(builder.build(), null, activity.mainHandler);
            recorder.start();
            activity.isPublishing = true;
            activity.lastStartTime = SystemClock.elapsedRealtime();
            activity.elapsedBase = activity.lastStartTime;
            activity.mainHandler.post(activity.maxDurationWatchdog);
            activity.mediaExecutor.execute(new BitmapPostTask(this, activity.cleanupTask, activity.outputFile, 25));
        } catch (Exception error) {
            activity.stopStream(activity.describeError(error));
        }
    }
}
