/*
 * Click listener on a comment's reaction control that forwards a reaction name and the comment's
 * JSON to the comments adapter's performAction.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final CommentReactionsView comment;
    public final String value;

    public ClickHandler(CommentReactionsView comment, String value, int mode) {
        this.mode = mode;
        this.comment = comment;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CommentEditor adapter = this.comment.adapter;
                JSONObject data = this.comment.comment;
                String reaction = this.value;
                // Mode 0 treats an empty value as the default reaction, so a bare tap sends like.
                // Other modes forward the value unchanged, even when it is empty.
                if (this.value.isEmpty()) {
                    reaction = "like";
                }

                adapter.performAction(reaction, data);
                return;
            default:
                this.comment.adapter.performAction(this.value, this.comment.comment);
        }
    }
}
