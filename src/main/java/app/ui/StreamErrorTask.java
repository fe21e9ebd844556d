/*
 * Reports a live-stream error on the stream screen in one of three ways chosen by mode. Mode 0
 * only puts the described error in the status label. Mode 1 stops the stream with a localized
 * "could not start" prefix before the description. Any other mode shows the error and enables the
 * play button again.
 */
package app.ui;

public final class StreamErrorTask implements Runnable {

	public final int mode;
	public final com.draverio.app.NativeLiveActivity activity;

	public final Exception error;

	public StreamErrorTask(com.draverio.app.NativeLiveActivity activity, Exception error, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.error = error;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				com.draverio.app.NativeLiveActivity activity = (com.draverio.app.NativeLiveActivity) this.activity;
				Exception error = (Exception) this.error;
				// Every mode first checks isDestroyed, so a task that runs after the screen is
				// torn down changes no views.
				if (!activity.isDestroyed) {
					activity.statusLabel.setText(activity.describeError(error));
				}
				break;
			case 1:
				com.draverio.app.NativeLiveActivity activity2 = (com.draverio.app.NativeLiveActivity) this.activity;
				Exception error2 = (Exception) this.error;
				if (!activity2.isDestroyed) {
					activity2.stopStream(activity2.localize(
							"تعذر بدء البث: ",
							"Could not start stream: ",
							"Démarrage impossible : ") + activity2.describeError(error2));
				}
				break;
			default:
				com.draverio.app.NativeLiveActivity activity3 = (com.draverio.app.NativeLiveActivity) this.activity;
				Exception error3 = (Exception) this.error;
				if (!activity3.isDestroyed) {
					activity3.statusLabel.setText(activity3.describeError(error3));
					activity3.playButton.setEnabled(true);
				}
				break;
		}
	}
}
