/*
 * Serves as a dialog button listener whose action depends on kind: 0 clears the EditText held in
 * target, and any other value runs target as a Runnable. The button index is ignored, and a target
 * of the wrong type fails with ClassCastException when clicked.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int buttonIndex) {
        switch (kind) {
            case 0: {
                EditText editText = (EditText) target;
                editText.setText("");
                break;
            }
            default: {
                Runnable runnable = (Runnable) target;
                runnable.run();
                break;
            }
        }
    }
}
