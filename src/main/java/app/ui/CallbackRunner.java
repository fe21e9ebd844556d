/*
 * Reloads one page of a GroupReviewSection, with kind choosing the cursor.
 */
package app.ui;

public final class CallbackRunner implements Runnable {
    public final GroupReviewSection callback;
    public final int kind;

    public CallbackRunner(GroupReviewSection section, int kind) {
        this.kind = kind;
        this.callback = section;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GroupReviewSection section = this.callback;
                // pendingCursor is read when run executes, not at construction; other kinds pass a
                // null cursor.
                section.loadPage(section.pendingCursor);
                return;
            default:
                this.callback.loadPage(null);
                return;
        }
    }
}
