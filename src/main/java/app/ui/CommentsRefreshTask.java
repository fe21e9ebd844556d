/*
 * Reloads community data for an inline comments block and redraws it if the block is still on
 * screen for the same user.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.io.IOException;

import org.json.JSONObject;

public final class CommentsRefreshTask implements JsonRequest, JsonCallback3 {
 public final CommentEditor holder;
 public CommentsRefreshTask(CommentEditor holder) { this.holder = holder; }

 /**
  * Posts with a null body; the whole response becomes the activity's currentUser data in
  * onResult2.
  */
 public JSONObject run() throws IOException { return holder.activity.apiClient.postJson("/api/community", null); }

 /**
  * The result is discarded if the signed-in user changed since the request began. If the tagged
  * view is no longer this holder, the data is stored but nothing is redrawn. The count covers only
  * comments whose entity matches and whose deleted value is 0. Focus is restored through a
  * deferred task.
  */
 public void onResult2(JSONObject result) { View editText = holder.draftInput; String id = holder.entityId; MainActivity activity = holder.activity; if (!holder.currentUserId.equals(activity.currentUserId)) return; activity.currentUser = result; if (activity.contentRoot.findViewWithTag("inline-comments-" + id) != holder) return; holder.rebuildComments(); int count = 0; for (int index = 0; index < activity.getArray("comments").length(); index++) { JSONObject comment = activity.getArray("comments").optJSONObject(index); if (comment != null && id.equals(comment.optString("entity")) && comment.optInt("deleted") == 0) count++; } View countView = activity.contentRoot.findViewWithTag("comment-count-" + id); if (countView instanceof TextView) ((TextView) countView).setText(count + " " + activity.localize("تعليق", "comments", "commentaires")); if (editText.hasFocus()) editText.post(new DeferredViewTask(holder, 1)); }
}
