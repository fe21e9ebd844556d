/*
 * Fetches comment reactions for the owner view's entity from the community API, then posts the
 * response with this loader's entity id, offset and limit to the main thread as a FeedLoadTask.
 */
package app.ui;

import android.net.Uri;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class CommentReactionsLoader implements Runnable {

    public final CommentEditor owner;
    public final int entityId;
    public final int offset;
    public final int limit;

    public CommentReactionsLoader(CommentEditor owner, int entityId, int offset, int limit) {
        this.owner = owner;
        this.entityId = entityId;
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public void run() {
        CommentEditor activity = owner;
        MainActivity mainActivity = activity.activity;

        JSONObject response = null;
        try {
            // The entity id is URL-encoded. A failed request leaves response null, and the
            // FeedLoadTask is still posted, so the view always receives a result.
            response = mainActivity.apiClient.requestJson(
                    "/api/community?op=commentReactions&entity=" + Uri.encode(activity.entityId),
                    null);
        } catch (Exception ignored) {
            // Ignore malformed/failed requests.
        }

        mainActivity.mainHandler.post(new FeedLoadTask(
                activity,
                entityId,
                offset,
                limit,
                response));
    }
}
