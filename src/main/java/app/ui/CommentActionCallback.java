/*
 * Applies the server's answer to a comment action (edit, delete, hide, unhide or report) to the
 * comment JSON already held locally and to the CommentsView state. It then redraws when that view
 * is active and calls uploadMedia with refresh tasks for the same controller. On failure it
 * records the server's error for that comment and redraws instead.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.HashMap;

import org.json.JSONObject;

public final class CommentActionCallback implements JsonCallback3 {
    public final CommentEditor controller;
    public final String commentId;
    public final String action;
    public final JSONObject body;
    public final JSONObject data;

    @Override
    public final void onResult2(JSONObject result) {
        CommentEditor controller = this.controller;
        String commentId = this.commentId;
        String action = this.action;
        JSONObject body = this.body;
        JSONObject data = this.data;
        String editorUserId = controller.currentUserId;
        MainActivity activity = controller.activity;
        String currentUserId = activity.currentUserId;
        HashMap<String, Object> avatarCache = activity.avatarCache;
        // Results are dropped entirely unless the controller's currentUserId equals the
        // activity's, so an answer arriving after the signed-in user changed cannot alter the
        // view.
        if (editorUserId.equals(currentUserId)) {
            // Failure is signalled by a true _commentActionFailed flag in the result; a missing
            // flag counts as success.
            if (!result.optBoolean("_commentActionFailed")) {
                try {
                    if (action.equals("edit")) {
                        // body is edited in place: the new text is trimmed from data, edited is
                        // set to 1, and the edit draft stored under the edit state key is dropped.
                        body.put("body", data.optString("body").trim()).put("edited", 1);
                        String key = controller.stateKey(commentId, "edit");
                        avatarCache.remove(key);
                    } else if (action.equals("delete")) {
                        body.put("deleted", 1).put("body", "");
                    } else if (action.equals("hide")) {
                        body.put("hidden", 1);
                    } else if (action.equals("unhide")) {
                        body.put("hidden", 0);
                    } else if (action.equals("report")) {
                        controller.notices.put(commentId, activity.localize(
                                "\u062a\u0645 \u0625\u0631\u0633\u0627\u0644 \u0627\u0644\u0628\u0644\u0627\u063a \u0625\u0644\u0649 \u0627\u0644\u0625\u062f\u0627\u0631\u0629 \u0644\u0644\u0645\u0631\u0627\u062c\u0639\u0629",
                                "Report sent to the moderation team",
                                "Signalement transmis \u00e0 la mod\u00e9ration"));
                    }
                } catch (Exception ignored) {
                }
                // Runs even when a put above threw, and removes the comment's mode and detail
                // entries so the rebuilt list no longer finds them.
                avatarCache.remove(controller.stateKey(commentId, "mode"));
                avatarCache.remove(controller.stateKey(commentId, "detail"));
                if (controller.isActiveView()) {
                    controller.rebuildComments();
                }
                // Two separate CommentsRefreshTask instances for the same controller serve as the
                // success and failure paths, so both outcomes lead to the same refresh behaviour.
                CommentsRefreshTask onSuccess = new CommentsRefreshTask(controller);
                CommentsRefreshTask onFailure = new CommentsRefreshTask(controller);
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                activity.uploadMedia(onSuccess, onFailure);
            } else {
                // optString yields an empty string when the result has no error field, so an empty
                // message is stored rather than null.
                controller.errors.put(commentId, result.optString("error"));
                if (controller.isActiveView()) {
                    controller.rebuildComments();
                }
            }
        }
    }

    public CommentActionCallback(CommentEditor controller, String commentId, String action,
            JSONObject body, JSONObject data) {
        this.controller = controller;
        this.commentId = commentId;
        this.action = action;
        this.body = body;
        this.data = data;
    }
}
