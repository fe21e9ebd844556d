/*
 * Runs one of three call-screen jobs chosen by mode, with text and extra as its two string
 * arguments. Mode 0 downloads an image through the activity's controller, decodes it scaled down
 * and posts the bitmap to the main handler for the view named by extra. Mode 1 refreshes the
 * peer's name, initial and avatar on screen, and any other mode posts an end-call request with
 * text as the call id and extra as the reason. Mode 1 changes views, so it must run on the main
 * thread, while modes 0 and the default hand any result back through the handler or not at all.
 */
package app.ui;

public final class NativeCallTask2 implements Runnable {

	public final int mode;
	public final com.draverio.app.NativeCallActivity activity;

	public final String text;

	public final String extra;

	public NativeCallTask2(com.draverio.app.NativeCallActivity activity, String text, String extra, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.text = text;
		this.extra = extra;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				String url = this.text;
				String view = this.extra;
				try {
					byte[] bytes = activity.controller.fetchBytes(url);
					android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
					// The first decode only reads the image size into outWidth and outHeight
					// without allocating pixels, so the sample size can be picked before the real
					// decode.
					options.inJustDecodeBounds = true;
					android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					// For example, a 1000x600 image gives 1000 at size 1, 500 at size 2 and 250 at
					// size 4, so the loop stops with inSampleSize 4.
					options.inSampleSize = 1;
					// Double the sample size until the longer side fits within 256 pixels.
					while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 256) {
						options.inSampleSize *= 2;
					}
					options.inJustDecodeBounds = false;
					android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					// decodeByteArray returns null for bytes it cannot decode, and then nothing is
					// posted. Any exception from the fetch or the decode is swallowed, so the view
					// keeps its old image.
					if (bitmap != null) {
						activity.mainHandler.post(new app.ui.BitmapPostTask(activity, view, bitmap, 20));
					}
				} catch (java.lang.Exception ignored) {
				}
				break;
			case 1:
				String name = this.text;
				String avatar = this.extra;
				// Once the activity is marked finished, no view is updated.
				if (!activity.isFinished) {
					// A null or blank name keeps the previous peerName, so an empty update never
					// blanks the labels.
					if (name != null && !name.trim().isEmpty()) {
						activity.peerName = name;
					}
					activity.nameText.setText(activity.peerName);
					android.widget.TextView peerName = (android.widget.TextView) activity.peerInfoLayout.findViewWithTag("peer-name");
					if (peerName != null) {
						peerName.setText(activity.peerName);
					}
					// The initial is the first code point, upper-cased with the root locale, so a
					// surrogate pair is never split. An empty name shows "W".
					activity.initialsText.setText(activity.peerName.isEmpty()
							? "W"
							: activity.peerName.substring(0, activity.peerName.offsetByCodePoints(0, 1)).toUpperCase(java.util.Locale.ROOT));
					// loadAvatar runs when the URL changes, and the next check runs it again
					// whenever the avatar view is not visible, even if the URL is unchanged. One
					// run can therefore call it twice.
					if (avatar != null && !avatar.equals(activity.avatarUrl)) {
						activity.avatarUrl = avatar;
						activity.loadAvatar(avatar);
					}
					if (activity.avatarView.getVisibility() != android.view.View.VISIBLE) {
						activity.loadAvatar(activity.avatarUrl);
					}
				}
				break;
			default:
				String callId = this.text;
				String reason = this.extra;
				try {
					// The request body is built from op, id and reason pairs. A failure is
					// ignored, so this task never throws.
					activity.controller.postJson("/api/calls", com.draverio.app.NativeCallActivity.buildJson(new Object[] {"op", "end", "id", callId, "reason", reason}));
				} catch (java.lang.Exception ignored) {
				}
				break;
		}
	}
}
