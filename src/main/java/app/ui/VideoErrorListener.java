/*
 * MediaPlayer error listener used in two places, with untyped fields cast according to mode. In
 * mode 0 it serves a reel: host is an AnalyticsTracker, container an array of VideoViews, video
 * the failing LoopingVideoView and payload its ReelFrame. In that mode an error overlay is added
 * only if the failing view is still the current player. Other modes serve an inline post video,
 * replacing the row with a play button that retries through ActionRunnable mode 3.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import org.json.JSONObject;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

	public final int mode;
	final public Object host;
	final public Object container;
	final public Object video;
	final public Object payload;

	public VideoErrorListener(Object host, Object container, Object video, Object payload,
			int mode) {
		this.mode = mode;
		this.host = host;
		this.container = container;
		this.video = video;
		this.payload = payload;
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		switch (mode) {
		case 0:
			var host = (UiFactory) this.host;
			var players = (VideoView[]) this.container;
			var played = (DetachSafeVideoView) this.video;
			var stage = (SwipeFrameLayout) payload;
			// Index 0 holds the current player. If the reel has moved on, the error is swallowed
			// without changing the UI.
			if (players[0] == played) {
				var message = host.makeLabel(host.localize("تعذر تشغيل الفيديو",
						"Unable to play video", "Impossible de lire la vidéo"), 14, -1, 500);
				message.setGravity(Gravity.CENTER);
				message.setPadding(host.dpToPx(20), host.dpToPx(20), host.dpToPx(20),
						host.dpToPx(20));
				// The colour is ARGB: alpha 0xE8, about 91% opaque, over 085C54.
				message.setBackground(host.roundedBackground(0xE8085C54, 12));
				var params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				params.setMargins(host.dpToPx(24), 0, host.dpToPx(24), 0);
				stage.addView(message, params);
			}
			// Returning true marks the error as handled, so MediaPlayer does not also call its
			// completion listener.
			return true;
		default:
			var activity = (MainActivity) this.host;
			var row = (FrameLayout) container;
			var mediaUrl = (String) video;
			var meta = (JSONObject) payload;
			// All existing children are removed first, so the failed video view is replaced rather
			// than covered.
			row.removeAllViews();
			// The button keeps the media URL and meta so ActionRunnable can restart playback. It
			// is added as a centred, full-width row 48 dp high.
			var play = activity.createIconButton(
					activity.localize("تشغيل الفيديو", "Play video", "Lire la vidéo"),
					R.drawable.wt_play, new ActionRunnable(activity, mediaUrl, meta, 3), true);
			row.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					activity.dp(48), Gravity.CENTER));
			break;
		}
		return true;
	}
}
