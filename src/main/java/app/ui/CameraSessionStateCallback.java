/*
 * Finishes setting up the camera preview for NativeLiveActivity once a capture session is
 * configured: a still-wanted session becomes the activity's captureSession and starts a repeating
 * preview request, after which publishing is enabled and the status shows the local-preview text.
 * A configuration failure, or any exception during setup, stops the stream with a message.
 */
package app.ui;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import com.draverio.app.NativeLiveActivity;

public final class CameraSessionStateCallback extends CameraCaptureSession.StateCallback {
    public final NativeLiveActivity activity;
    public final CameraDevice device;

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        int mode = NativeLiveActivity.MODE_NONE;
        NativeLiveActivity activity = this.activity;
        activity.stopStream(activity.localize(
                "\u062a\u0639\u0630\u0631 \u0639\u0631\u0636 \u0645\u0639\u0627\u064a\u0646\u0629 \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627",
                "Camera preview failed",
                "\u00c9chec de l\u2019aper\u00e7u cam\u00e9ra"));
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        NativeLiveActivity activity = this.activity;
        CameraDevice current = activity.cameraDevice;
        CameraDevice expected = this.device;
        // The session is closed and discarded if the camera device changed since the request, the
        // activity is no longer resumed, or the preview is no longer starting, so a late callback
        // cannot attach an out-of-date session.
        if (expected != current || !activity.isResumed || !activity.previewStarting) {
            session.close();
            return;
        }
        activity.captureSession = session;
        try {
            // Template 1 is CameraDevice.TEMPLATE_PREVIEW; the request targets only previewSurface
            // and repeats on mainHandler without a capture callback.
            CaptureRequest.Builder builder = expected.createCaptureRequest(1);
            builder.addTarget(activity.previewSurface);
            session.setRepeatingRequest(builder.build(), null, activity.mainHandler);
            activity.applyPreviewTransform(activity.captureSize.getWidth(), activity.captureSize.getHeight());
            // streamReady and the publish button are set only after the request and transform
            // succeed; an exception skips them and goes straight to stopStream.
            activity.streamReady = true;
            activity.publishButton.setEnabled(true);
            activity.statusLabel.setText(activity.localize(
                    "\u0645\u0639\u0627\u064a\u0646\u0629 \u0645\u062d\u0644\u064a\u0629 \u2014 \u0644\u0645 \u064a\u0628\u062f\u0623 \u0627\u0644\u0628\u062b",
                    "Local preview \u2014 not broadcasting",
                    "Aper\u00e7u local \u2014 aucune diffusion"));
        } catch (Exception error) {
            activity.stopStream(activity.describeError(error));
        }
    }

    public CameraSessionStateCallback(NativeLiveActivity activity, CameraDevice device) {
        this.activity = activity;
        this.device = device;
    }
}
