/*
 * Handles the result of an asynchronous push-token request for the main activity. The callback
 * carries the generation counter value from when the request was made. On success it saves the
 * token in the "native-push" preferences and hands a kind-2 ResponseTask to the activity's upload
 * path, with RegistrationCallback for the reply. On failure it may show a localized toast.
 */
package app.ui;

import android.content.Context;

import com.draverio.app.MainActivity;

/**
 * Callback for push registration result.
 */
public final class PushRegistrationCallback implements z1.d_2 {

	final public MainActivity activity;
	final public int generation;
	final public boolean showErrors;

	public PushRegistrationCallback(MainActivity activity, int generation, boolean showErrors) {
		this.activity = activity;
		this.generation = generation;
		this.showErrors = showErrors;
	}

	@Override
	public final void g(z1.o_2 result) {
		var activity = this.activity;
		var generation = this.generation;
		var showErrors = this.showErrors;
		// Results that arrive late are dropped. PushRefreshHandler mode 4 increments
		// sessionGeneration on sign-out, so a generation mismatch means the request was superseded.
		if (!activity.isFinishing() && !activity.isDestroyed()
				&& generation == activity.sessionGeneration) {
			if (result.i()) {
				var token = (String) result.g();
				// The token is saved with registered cleared before the upload starts, so a failed
				// upload leaves a stored but unregistered token.
				activity.getSharedPreferences("native-push", Context.MODE_PRIVATE).edit()
						.putString("token", token).putBoolean("registered", false).apply();
				activity.uploadMedia(new ResponseTask(2, activity, token),
						new RegistrationCallback(activity, showErrors));
			} else if (showErrors) {
				activity.showToast(activity.localize("تعذّر تفعيل الإشعارات، حاول مجددًا",
						"Notifications unavailable. Retry.",
						"Notifications indisponibles. Réessayez."));
			}
		}
	}
}
