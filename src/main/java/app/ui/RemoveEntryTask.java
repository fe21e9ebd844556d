/*
 * Runnable that forgets one entry id in a CommentsView. Mode 0 removes it from pendingIds and also
 * clears the activity's actionBusy flag that submitCommentAction raised, while any other mode
 * removes it from submittedIds.
 */
package app.ui;

public final class RemoveEntryTask implements Runnable {
    public final int mode;
    public final CommentEditor commentsView;
    public final String entryId;

    public RemoveEntryTask(CommentEditor commentsView, String str, int i) {
        this.mode = i;
        this.commentsView = commentsView;
        this.entryId = str;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CommentEditor commentsView = this.commentsView;
                commentsView.activity.actionBusy = false;
                commentsView.pendingIds.remove(this.entryId);
                return;
            default:
                this.commentsView.submittedIds.remove(this.entryId);
                return;
        }
    }
}
