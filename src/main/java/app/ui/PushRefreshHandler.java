/*
 * Background request and result handler for MainActivity, selected by mode. run performs the API
 * call for the mode: live capabilities, call history, community data or a logout op. onResult2
 * applies the returned JSON to the activity. Mode 4 signs out locally, disabling push, clearing
 * the session and per-user caches, and returning to the auth form. Mode 0 and the remaining modes
 * upsert a returned entity and show it.
 */
package app.ui;

import android.content.Context;

import app.concurrent.NamedThreadFactory;
import app.messaging.FirebaseTokenTask;
import app.tasks.TaskCompletion;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.draverio.app.MainActivity;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class PushRefreshHandler implements JsonCallback3, JsonRequest {

	final public int mode;
	final public MainActivity activity;

	public PushRefreshHandler(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final JSONObject run() throws IOException {
		switch (mode) {
		case 2:
			return activity.apiClient.request("/api/live/capabilities", null);
		case 1:
			return activity.apiClient.request("/api/calls?history=1", null);
		case 5:
			return activity.apiClient.request("/api/community", null);
		case 3:
			// Only the logout op sends a body; every other request passes null.
			return activity.apiClient.request("/api/native-auth", MainActivity.jsonOf("op", "logout"));
		default:
			return activity.apiClient.request("/api/community", null);
		}
	}

	@Override
	public void onResult2(JSONObject data) {
		switch (mode) {
		case 4:
			// Incrementing sessionGeneration makes any PushRegistrationCallback still in flight
			// ignore its result, since it compares its stored generation with this counter.
			activity.sessionGeneration++;
			// Push is marked disabled and the saved token removed before the messaging calls, so
			// the next registration starts with no stored token.
			activity.getSharedPreferences("native-push", Context.MODE_PRIVATE).edit()
					.putBoolean("enabled", false).putBoolean("registered", false).remove("token")
					.apply();
			// The messaging calls are wrapped so that a RuntimeException from them cannot stop the
			// rest of the sign-out.
			try {
				FirebaseMessaging.getInstance().setAutoInitEnabled(false);
				var messaging = FirebaseMessaging.getInstance();
				if (messaging.f() == null) {
					Tasks.forResult(null);
				} else {
					var source = new TaskCompletion();
					var executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Network-Io"));
					executor.execute(new FirebaseTokenTask(messaging, source, 1));
					executor.shutdown();
				}
			} catch (RuntimeException ignored) {
			}
			((WeTalkHelper) activity.apiClient.helper).clearSession();
			activity.isOffline = false;
			activity.expandedIds.clear();
			activity.imageCache.evictAll();
			activity.bookmarkState.clear();
			activity.cachedViews.clear();
			activity.currentUserId = "";
			activity.profileId = "";
			activity.peerId = "";
			activity.spaceId = "";
			activity.currentUser = new JSONObject();
			activity.currentTab = "feed";
			// The local reset clears the session and the per-user filters and drafts, then shows
			// the sign-in form.
			new MainActivityAction(activity, 6).run();
			break;
		case 0:
			var ext = data.optJSONObject("entity");
			// A response without an entity object leaves the screen unchanged.
			if (ext != null) {
				activity.upsertEntity(ext);
				// Mode 0 stores the entity and opens it as a page when kind is "page", otherwise
				// as a content detail.
				if (ext.optString("kind").equals("page"))
					activity.showPage();
				else
					activity.showContentDetail();
			}
			break;
		default:
			var ext2 = data.optJSONObject("entity");
			if (ext2 != null) {
				activity.upsertEntity(ext2);
				// Other modes store the entity and add a post card for it to contentLayout2
				// instead of navigating.
				activity.buildPostCard(activity.contentLayout2, ext2);
			}
			break;
		}
	}
}
