/*
 * Acts on the popup menu for a single comment. The owned flag decides whether item 0 and the other
 * item mean edit and delete or hide and report.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.json.JSONObject;

public final class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final CommentEditor controller;
    public final boolean owned;
    public final JSONObject comment;

    public CommentMenuListener(CommentEditor controller, boolean owned, JSONObject comment) {
        this.controller = controller;
        this.owned = owned;
        this.comment = comment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        CommentEditor controller = this.controller;
        String userId = controller.currentUserId;
        boolean owned = this.owned;
        JSONObject comment = this.comment;
        int id = item.getItemId();
        // For owned comments, item 0 is edit and any other id is delete; for other comments, item
        // 0 is hide and any other id is report.
        if (owned) {
            if (id == 0) {
                // Ownership and the deleted flag are checked again when the click arrives, so the
                // comment's current owner field, not only the menu's owned flag, decides whether
                // editing opens.
                if (userId.equals(comment.optString("owner")) && !CommentEditor.isFlagSet("deleted", comment)) {
                    controller.setCommentMode("edit", comment);
                    // The edit field is looked up by a tag built from the comment id after
                    // setMode; if it is not found or is not an EditText, edit mode still opens but
                    // no follow-up runs.
                    View editField = controller.activity.commentContainer.findViewWithTag("comment-edit-" + comment.optString("id"));
                    if (editField instanceof EditText) {
                        editField.post(new TaskRunner(controller, (EditText) editField, 4));
                    }
                }
            } else {
                controller.setCommentMode("delete", comment);
            }
        } else if (id == 0) {
            // Hide is sent straight away with an empty JSON object as extra data, with no
            // confirmation mode.
            controller.submitCommentAction(comment, "hide", new JSONObject());
        } else if (!userId.equals(comment.optString("owner")) && !CommentEditor.isFlagSet("deleted", comment)) {
            controller.setCommentMode("report", comment);
        }
        // Always returns true, so the click counts as handled for every item id.
        return true;
    }
}
