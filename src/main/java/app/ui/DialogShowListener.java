/*
 * Attaches the positive button's click handler once the dialog is shown. It passes the dialog,
 * both text fields, the activity, the call id and the flags on to a ColorOrPostClickListener. An
 * AlertDialog's buttons are only available after it is shown, so the wiring is done from the show
 * callback rather than at build time.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draverio.app.MainActivity;

/** Wires the dialog's positive button once the dialog is shown. */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int flags;
    public final EditText firstText;
    public final EditText secondText;
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String callId;

    public DialogShowListener(int flags, AlertDialog dialog, EditText firstText, EditText secondText, MainActivity activity, String callId) {
        this.activity = activity;
        this.dialog = dialog;
        this.callId = callId;
        this.firstText = firstText;
        this.secondText = secondText;
        this.flags = flags;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        final var activity = this.activity;
        final var dialog = this.dialog;
        final var callId = this.callId;
        final var first = this.firstText;
        final var second = this.secondText;
        final var flags = this.flags;
        boolean sharedFlag = MainActivity.sharedFlag;
        // Setting the button's own listener replaces the default handling that closes the dialog,
        // so whether a click dismisses it is decided by ColorOrPostClickListener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ColorOrPostClickListener(flags, dialog, first, second, activity, callId));
    }
}
