/*
 * Click listener for one option in a group of selectable views. All options share a single-element
 * selection array and a refresh holder.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

import java.util.function.IntConsumer;

public final class ClickGroupListener implements View.OnClickListener {
    public final int value;
    public final int[] counter;
    public final Runnable[] actions;
    public final IntConsumer callback;

    public ClickGroupListener(int[] counter, int value, Runnable[] actions, IntConsumer callback) {
        this.counter = counter;
        this.value = value;
        this.actions = actions;
        this.callback = callback;
    }

    @Override
    public final void onClick(View ignored) {
        final int[] selection = this.counter;
        final int index = this.value;
        final Runnable[] refresh = this.actions;
        final IntConsumer listener = this.callback;

        final boolean isForeground = MainActivity.isForeground;
        // The index is stored before refreshing, so the refresh runnable reads the new selection.
        // refresh[0] is read at click time, so it may be set after the listeners are built, but it
        // must be non-null before the first click.
        selection[0] = index;
        refresh[0].run();
        listener.accept(index);
    }
}
