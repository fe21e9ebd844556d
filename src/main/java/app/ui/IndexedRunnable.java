/*
 * Action of the audience editor's "Who can view?" and "Who should be excluded?" buttons. They are
 * styled as section headings: the friend picker under each one is shown and hidden with the
 * audience mode (refreshLabels), so a tap on the heading itself has nothing left to do.
 */
package app.ui;

public final class IndexedRunnable implements Runnable {
    public final int index;

    public IndexedRunnable(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        // The heading only labels its picker; see the comment at the top.
    }
}
