/*
 * Defers a call to owner.select with an index fixed at construction, so a selection can be posted
 * to run later.
 */
package app.text;

public final class IndexedRunnable implements Runnable {
    public final ShareClickListener owner;
    public final int index;

    public IndexedRunnable(ShareClickListener filterDialog, int i) {
        this.owner = filterDialog;
        this.index = i;
    }

    @Override
    public final void run() {
        this.owner.select(this.index);
    }
}
