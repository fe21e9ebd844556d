/*
 * Opens the activity's date picker for the given field when the view is clicked.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.draverio.app.MainActivity;

public final class EditTextClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final EditText field;

    public EditTextClickListener(MainActivity activity, EditText field, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.field = field;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Both branches make the same call, so kind does not change behaviour; the field passed to
        // the constructor is handed to showDatePicker.
        switch (this.kind) {
            case 0:
                this.activity.showDatePicker(this.field);
                return;
            default:
                this.activity.showDatePicker(this.field);
                return;
        }
    }
}
