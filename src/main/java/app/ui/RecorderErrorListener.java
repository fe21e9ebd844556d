/*
 * MediaRecorder error listener that stops the live stream in NativeLiveActivity with a localized
 * encoding-failure message.
 */
package app.ui;

import android.media.MediaRecorder;

import com.draverio.app.NativeLiveActivity;

/**
 * Reports MediaRecorder errors to the live activity.
 */
public final class RecorderErrorListener implements MediaRecorder.OnErrorListener {

	final public NativeLiveActivity activity;

	public RecorderErrorListener(NativeLiveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onError(MediaRecorder recorder, int what, int extra) {
		var activity = this.activity;
		// The what and extra codes are not consulted, so every recorder error ends the stream the
		// same way.
		activity.stopStream(activity.localize("تعذر الترميز على هذا الهاتف",
				"Encoding failed on this phone", "Échec de l’encodage sur ce téléphone"));
	}
}
