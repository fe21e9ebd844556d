/*
 * Handles clicks on two dialog buttons, chosen by mode: saving an edited item's text, or creating
 * or renaming a saved collection. Each passes its request to MainActivity along with a task to run
 * afterwards.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import app.text.TextUtil;

import org.json.JSONObject;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final EditText input;
    public final JSONObject draft;
    public final AlertDialog dialog;

    public DialogClickListener(MainActivity activity, EditText input, JSONObject draft, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.draft = draft;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                final MainActivity activity=this.activity;
                final EditText etb=this.input;
                final JSONObject jso=this.draft;
                final AlertDialog editDialog=this.dialog;
                boolean discard=MainActivity.isForeground;
                final String edit=TextUtil. getTrimmedText(etb);
                // An edit is rejected only when both the trimmed text and the item's media field
                // are empty; text alone or an attachment alone is enough.
                if(edit.isEmpty()&&jso.optString("media").isEmpty())
                    etb.setError(activity.localize("أضف نصًا أو احتفظ بالمرفق","Add text or keep the attachment","Ajoutez du texte ou gardez la pièce jointe"));
                else
                    activity.runItemAction(jso,"edit",MainActivity.jsonOf("body",edit),new BitmapPostTask(etb,edit,editDialog,8));
                break;
            }
            default: {
                final MainActivity MA = this.activity;
                final EditText box = this.input;
                final JSONObject draft = this.draft;
                final AlertDialog dialog2 = this.dialog;
                boolean discard=MainActivity.isForeground;
                // Whitespace-only names are ignored without feedback, while a valid name is sent
                // untrimmed.
                if(!box.getText().toString().trim().isEmpty()) {
                    MA.performAction(MainActivity.jsonOf("op", "savedCollection",
                                    "action", draft == null ? "create" : "rename",
                                    "id", draft == null ? "" : draft.optString("target"),
                                    "name", box.getText().toString()),
                            new DismissDialogTask(MA, dialog2, 8));
                }
                break;
            }
        }
    }
}
