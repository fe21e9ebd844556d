/*
 * When a form dialog is dismissed, closes the audience form's own dialogs if a form was given,
 * then clears the activity's chooser state.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.draverio.app.MainActivity;

public final class FormDialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final AudienceSelector form;
    public final AlertDialog dialog;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity activity = this.activity;
        AudienceSelector form = this.form;
        AlertDialog shownDialog = this.dialog;
        if (form != null) {
            boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
            form.dismissDialogs();
        }
        // The reset happens only while the dismissed dialog is still the one stored as
        // chooserDialog, so dismissing an older dialog after a newer one replaced it leaves the
        // newer dialog's state, status text included, untouched.
        if (activity.chooserDialog == shownDialog) {
            activity.chooserDialog = null;
            activity.statusText = null;
            activity.resetState();
        }
    }

    public FormDialogDismissListener(MainActivity activity, AudienceSelector form, AlertDialog dialog) {
        this.activity = activity;
        this.form = form;
        this.dialog = dialog;
    }
}
