/*
 * Runs one deferred action on a single comment, given as its JSON, against the CommentsView that
 * created it. Kinds 0 to 2 all call clearCommentState for that comment. Kind 3 submits an unhide
 * action, and any other kind submits a delete action. Each submission carries a new, empty
 * JSONObject as its extra data, so no additional fields travel with the request.
 */
package app.ui;

import org.json.JSONObject;

public final class JsonActionRunnable implements Runnable {
    public final int kind;
    public final CommentEditor sender;
    public final JSONObject payload;

    public JsonActionRunnable(CommentEditor commentsView, JSONObject payload, int i) {
        this.kind = i;
        this.sender = commentsView;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                this.sender.clearCommentState(this.payload);
                return;
            case 1:
                this.sender.clearCommentState(this.payload);
                return;
            case 2:
                this.sender.clearCommentState(this.payload);
                return;
            case 3:
                CommentEditor commentsView = this.sender;
                JSONObject extra = new JSONObject();
                commentsView.submitCommentAction(this.payload, "unhide", extra);
                return;
            default:
                CommentEditor commentsView2 = this.sender;
                JSONObject extra2 = new JSONObject();
                commentsView2.submitCommentAction(this.payload, "delete", extra2);
                return;
        }
    }
}
