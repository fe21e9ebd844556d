/*
 * Follows the life of the camera opened for the live screen. On disconnect or error, the device is
 * closed, the activity's reference is cleared and the stream is stopped with a localized reason.
 * On open, the device is kept only while a preview is still starting and the activity is resumed
 * and not destroyed. In that case any old capture session and preview surface are released, a new
 * surface is built on the preview texture at captureSize, and a capture session is requested whose
 * callback gets the same device.
 */
package app.ui;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import com.draverio.app.NativeLiveActivity;

import java.util.Arrays;

public final class CameraStateCallback extends CameraDevice.StateCallback {
    public final NativeLiveActivity activity;

    public CameraStateCallback(NativeLiveActivity nativeLiveActivity) {
        this.activity = nativeLiveActivity;
    }

    @Override // android.hardware.camera2.CameraDevice.StateCallback
    public final void onDisconnected(CameraDevice cameraDevice) {
        cameraDevice.close();
        NativeLiveActivity nativeLiveActivity = this.activity;
        nativeLiveActivity.cameraDevice = null;
        nativeLiveActivity.stopStream(nativeLiveActivity.localize("انقطعت الكاميرا", "Camera disconnected", "Caméra déconnectée"));
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int i) {
        cameraDevice.close();
        NativeLiveActivity nativeLiveActivity = this.activity;
        nativeLiveActivity.cameraDevice = null;
        nativeLiveActivity.stopStream(nativeLiveActivity.localize("تعذر فتح الكاميرا. قد يستخدمها تطبيق آخر.", "Camera unavailable. Another app may be using it.", "Caméra indisponible. Une autre application l’utilise peut-être."));
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        NativeLiveActivity nativeLiveActivity = this.activity;
        // If the activity paused or was destroyed, or no longer expects a preview, while the open
        // was pending, the device is closed at once. This keeps the camera from being held by a
        // screen that will not use it.
        if (!nativeLiveActivity.previewStarting || !nativeLiveActivity.isResumed || nativeLiveActivity.isDestroyed) {
            cameraDevice.close();
            return;
        }
        nativeLiveActivity.cameraDevice = cameraDevice;
        // If the texture view is not ready, the device stays stored but no session is started
        // here.
        if (cameraDevice == null || !nativeLiveActivity.previewView.isAvailable()) {
            return;
        }
        try {
            // The previous session is closed and its field cleared first, so no reference to a
            // stale session remains.
            CameraCaptureSession cameraCaptureSession = nativeLiveActivity.captureSession;
            if (cameraCaptureSession != null) {
                cameraCaptureSession.close();
                nativeLiveActivity.captureSession = null;
            }
            SurfaceTexture surfaceTexture = nativeLiveActivity.previewView.getSurfaceTexture();
            // The buffer size must be set before the Surface is created, so frames come at
            // captureSize rather than at the view's size.
            surfaceTexture.setDefaultBufferSize(nativeLiveActivity.captureSize.getWidth(), nativeLiveActivity.captureSize.getHeight());
            Surface surface = nativeLiveActivity.previewSurface;
            if (surface != null) {
                // The old Surface is released before being replaced, so its native buffers are
                // freed.
                surface.release();
            }
            Surface surface2 = new Surface(surfaceTexture);
            nativeLiveActivity.previewSurface = surface2;
            CameraDevice openedDevice = nativeLiveActivity.cameraDevice;
            openedDevice.createCaptureSession(Arrays.asList(surface2), new CameraSessionStateCallback(nativeLiveActivity, openedDevice), nativeLiveActivity.mainHandler);
        } catch (Exception exception) {
            nativeLiveActivity.stopStream(nativeLiveActivity.describeError(exception));
        }
    }
}
