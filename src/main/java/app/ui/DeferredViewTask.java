/*
 * Runs one posted step for a comment editor: mode 0 drops the entity's pending load and count,
 * then refreshes the hint; 1 scrolls the draft input into view; other modes submit.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import com.draverio.app.MainActivity;

public final class DeferredViewTask implements Runnable {
    public final CommentEditor target;
    public final int mode;
    public DeferredViewTask(CommentEditor target, int mode) { this.mode = mode; this.target = target; }
    @Override public final void run() {
        switch (mode) {
            case 0: { CommentEditor comments = target; MainActivity a = comments.activity; a.pendingLoads.remove(comments.entityId); a.commentCounts.remove(comments.entityId); comments.updateInputHint(); return; }
            // The rectangle is in the input's own coordinates and covers its full size.
            case 1: { final View input = target.draftInput; input.requestRectangleOnScreen(new Rect(0, 0, input.getWidth(), input.getHeight()), false); return; }
            default: target.sendComment(); return;
        }
    }
}
