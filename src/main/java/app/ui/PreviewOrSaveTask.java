/*
 * Runnable for two admin form submissions built from dialog fields. Mode 0 collects a preview
 * request (audience, target, title and body) and hands it to the activity's media upload path.
 * Mode 1 gathers platform settings text and five checkbox flags, then asks for confirmation before
 * anything is sent. extraField and checks hold different types per mode and must be cast back to
 * what the matching constructor stored.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class PreviewOrSaveTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final EditText titleField;
    public final EditText bodyField;
    public final String[] keys;
    public final View extraField;
    public final Object checks;

    /**
     * Preview mode: target is a one-element holder that is read only when run fires, so a target
     * chosen after construction is still sent.
     */
    public PreviewOrSaveTask(MainActivity activity, Spinner audienceSpinner, String[] target, EditText title, EditText body, AlertDialog dialog) {
        this.mode = 0;
        this.activity = activity;
        this.extraField = audienceSpinner;
        this.keys = target;
        this.titleField = title;
        this.bodyField = body;
        this.checks = dialog;
    }

    /**
     * Settings mode: keys[i] names the flag for boxes[i], and both arrays need at least five
     * entries.
     */
    public PreviewOrSaveTask(MainActivity activity, EditText name, EditText tagline, EditText announcement, String[] keys, CheckBox[] boxes) {
        this.mode = 1;
        this.activity = activity;
        this.titleField = name;
        this.bodyField = tagline;
        this.extraField = announcement;
        this.keys = keys;
        this.checks = boxes;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                Object[] params = new Object[10];
                params[0] = "op";
                params[1] = "preview";
                params[2] = "audience";
                // The spinner position indexes this array directly, so the spinner's items must
                // follow the same order and number at most six.
                String[] audiences = new String[]{"all", "user", "pages", "page", "groups", "group"};
                Spinner audienceSpinner = (Spinner)this.extraField;
                int position = audienceSpinner.getSelectedItemPosition();
                AlertDialog dialog = (AlertDialog)this.checks;
                params[3] = audiences[position];
                params[4] = "target";
                params[5] = this.keys[0];
                params[6] = "title";
                params[7] = this.titleField.getText().toString();
                params[8] = "body";
                params[9] = this.bodyField.getText().toString();
                JSONObject request = MainActivity.jsonOf(params);
                // The same request object goes to both ApiTask and EventTask, and the
                // dialog goes along with the worker.
                activity.uploadMedia(new ApiTask(activity, request, 2), new EventTask(activity, request, dialog, 3));
                return;
            default:
                activity = this.activity;
                params = new Object[6];
                params[0] = "name";
                params[1] = this.titleField.getText().toString();
                params[2] = "tagline";
                params[3] = this.bodyField.getText().toString();
                params[4] = "announcement";
                params[5] = ((EditText)this.extraField).getText().toString();
                request = MainActivity.jsonOf(params);
                CheckBox[] boxes = (CheckBox[])this.checks;

                for(int i = 0; i < 5; ++i) {
                    try {
                        String flag;
                        // Flags are sent as the strings 1 and 0, not as JSON booleans.
                        if (boxes[i].isChecked()) {
                            flag = "1";
                        } else {
                            flag = "0";
                        }

                        request.put(this.keys[i], flag);
                    } catch (Exception e) {
                        // A failing put stops the loop, so the later flags are left out while the
                        // earlier ones stay in the request.
                        break;
                    }
                }

                // Nothing is sent here. The finished request is handed to confirmAction inside
                // MainActionTask mode 13.
                activity.confirmAction(
                    activity.localize("تحديث إعدادات المنصة", "Update platform settings", "Modifier les paramètres"),
                    activity.localize(
                        "تسري التغييرات على الموقع والتطبيق معًا.",
                        "Changes apply to both website and app.",
                        "Les modifications concernent le site et l’application."
                    ),
                    new MainActionTask(activity, request, 13)
                );
        }
    }
}
