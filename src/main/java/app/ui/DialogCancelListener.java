/*
 * When the dialog this listener is attached to is cancelled, for example with the back key, it
 * calls stopRecording(false) on the activity. Dismissals that are not cancels do not reach this
 * listener.
 */
package app.ui;

import android.content.DialogInterface;

import com.draverio.app.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public DialogCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity mainActivity = this.activity;
        mainActivity.stopRecording(false);
    }
}
