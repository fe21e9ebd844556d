/*
 * Main-thread half of a CommentReactionsLoader run: applies the loaded reaction summaries to the
 * comment editor. The generation, session and pending count were snapshotted when the load
 * started; the reply is dropped when the editor is no longer interactive or either counter has
 * moved on, and the summaries are not applied when a reaction request started or finished during
 * the load. Otherwise each summary in "items" replaces the editor's draft for its comment id and
 * the reaction strips are refreshed.
 */
package app.ui;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedLoadTask implements Runnable {
    public final CommentEditor view;
    public final int generation;
    public final int session;
    public final int pendingCount;
    public final JSONObject response;

    public FeedLoadTask(CommentEditor view, int generation, int session, int pendingCount, JSONObject response) {
        this.view = view;
        this.generation = generation;
        this.session = session;
        this.pendingCount = pendingCount;
        this.response = response;
    }

    @Override
    public final void run() {
        CommentEditor view = this.view;
        // Cleared first in every case, so startLoading can run again.
        view.loading = false;
        if (!view.isInteractive() || generation != view.generation || session != view.activity.sessionCounter) return;
        // A failed load (null response) keeps the summaries already shown.
        if (response == null || pendingCount != view.pendingCount) return;
        JSONArray items = response.optJSONArray("items");
        if (items == null) return;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && !item.optString("id").isEmpty()) view.drafts.put(item.optString("id"), item);
        }
        view.refreshCommentViews();
    }
}
