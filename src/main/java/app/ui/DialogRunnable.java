/*
 * Starts an image pick for a dialog. The mode given at construction is passed through to
 * UploadUrlConsumer, along with the dialog, item array and text view, so the consumer can tell
 * which of two upload targets the picked image is for.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class DialogRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String[] items;
    public final TextView view;

    public DialogRunnable(MainActivity activity, AlertDialog dialog, String[] items, TextView view, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.items = items;
        this.view = view;
    }

    @Override
    public void run() {
        // Mode 0 maps to consumer mode 0; every other value, not just 1, maps to consumer mode 1.
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                AlertDialog dialog = this.dialog;
                String[] items = this.items;
                TextView view = this.view;
                activity.pickImage(new UploadUrlConsumer(activity, dialog, items, view, 0));
                break;
            }
            default: {
                MainActivity activity = this.activity;
                AlertDialog dialog = this.dialog;
                String[] items = this.items;
                TextView view = this.view;
                activity.pickImage(new UploadUrlConsumer(activity, dialog, items, view, 1));
                break;
            }
        }
    }
}
