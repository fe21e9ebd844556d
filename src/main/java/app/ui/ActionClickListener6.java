/*
 * Runs its UiTask2 on every click and ignores the clicked view; both kind values take the same
 * path, so kind has no effect on behaviour.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

public final class ActionClickListener6 implements View.OnClickListener {
    public final int kind;
    public final UiTask2 action;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                UiTask2 action = this.action;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                action.run();
                return;
            }
            default: {
                UiTask2 action = this.action;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                action.run();
                return;
            }
        }
    }

    /**
     * action must be non-null, since run is called on it without a check.
     */
    public ActionClickListener6(UiTask2 action, int n) {
        this.kind = n;
        this.action = action;
    }
}
