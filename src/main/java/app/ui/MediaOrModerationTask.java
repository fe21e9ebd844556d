/*
 * Runnable bound to one GroupReviewSection entry, with behaviour chosen by mode. Mode 0 opens the
 * entry's media in the player that matches its type. Any other mode sends a groupModerate request
 * that sets the entry to not hidden, using the section's shared loading flag and container.
 */
package app.ui;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class MediaOrModerationTask implements Runnable {

	public final int mode;
	final public GroupReviewSection owner;
	final public JSONObject data;

	public MediaOrModerationTask(GroupReviewSection owner, JSONObject data, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			var data = this.data;
			var media = data.optString("media");
			var activity2 = owner.activity;
			var mediaType = MainActivity.parseMeta(data).optString("mediaType");
			// Video is chosen if the meta mediaType starts with "video" or the entry kind is
			// "video". Audio is checked only in meta, and anything else, including a missing meta,
			// falls back to the image dialog.
			if (mediaType.startsWith("video") || data.optString("kind").equals("video"))
				activity2.playVideoDialog(media, "");
			else if (mediaType.startsWith("audio"))
				activity2.playAudio(media);
			else
				activity2.showImageDialog(media, "");
			break;
		default:
			var activity = owner.activity;
			var id = this.data.optString("id");
			var owner2 = owner;
			// loading is set and the whole container is disabled before dispatch, so a second tap
			// while the request is in flight does nothing.
			if (!owner2.loading && owner2.canLoad()) {
				owner2.loading = true;
				GroupReviewSection.setTreeEnabled(owner2.container, false);
				owner2.statusText
						.setText(activity.localize("جارٍ الحفظ…", "Saving…", "Enregistrement…"));
				// hidden is sent as false, so this action unhides the item; MultiCallback receives
				// the section and id to handle the reply.
				new WeTalkHelper(0, activity).dispatchEvent("/api/community",
						MainActivity.jsonOf("op", "groupModerate", "id", id, "hidden", Boolean.FALSE),
						new MultiCallback(owner2, id, 8));
			}
			break;
		}
	}
}
