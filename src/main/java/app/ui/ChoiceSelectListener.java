/*
 * Copies the option picked by index into the activity's draft text and then runs an optional
 * follow-up callback; mode 0 fills the draft body and every other mode fills the draft subject.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.function.IntConsumer;

public final class ChoiceSelectListener implements IntConsumer {
    public final int mode;
    public final MainActivity activity;
    public final String[] options;
    /**
     * Only element 0 is read, and it is read at call time, so whoever shares this array can set or
     * replace the callback after the listener is built; a null entry means no follow-up runs.
     */
    public final Runnable[] callbacks;

    @Override
    public final void accept(int index) {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                String[] options = this.options;
                Runnable[] callbacks = this.callbacks;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                activity.getClass();
                // index must lie within options, otherwise the array access throws before any
                // callback runs.
                activity.draftBody = options[index];
                Runnable runnable = callbacks[0];
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                String[] options = this.options;
                Runnable[] callbacks = this.callbacks;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                activity.getClass();
                activity.draftSubject = options[index];
                Runnable runnable = callbacks[0];
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            }
        }
    }

    public ChoiceSelectListener(MainActivity activity, String[] options, Runnable[] callbacks, int n) {
        this.mode = n;
        this.activity = activity;
        this.options = options;
        this.callbacks = callbacks;
    }
}
