/*
 * Runs a dialog action picked by mode: 0 dismisses the dialog, and any other value re-enables its
 * positive button (getButton(-1)), but only while the dialog is still showing.
 */
package app.ui;

import android.app.AlertDialog;

import com.draverio.app.MainActivity;

public final class DialogAction implements Runnable {
    public final int mode;
    public final AlertDialog dialog;

    public DialogAction(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                AlertDialog dialog = this.dialog;
                if (dialog.isShowing()) dialog.getButton(-1).setEnabled(true);
        }
    }
}
