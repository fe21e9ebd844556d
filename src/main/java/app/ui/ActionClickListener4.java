/*
 * Adapts a SwitchTask to View clicks. which only chooses a switch branch, and the task is not
 * given the clicked view.
 */
package app.ui;

import android.view.View;

/**
 * OnClickListener that runs a {@link SwitchTask} on click; every {@code which} value runs it.
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final int which;
    public final BitmapPostTask action;

    public ActionClickListener4(BitmapPostTask action, int which) {
        this.which = which;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (which) {
        case 0: action.run(); break;
        default: action.run(); break;
        }
    }
}
