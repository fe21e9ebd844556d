/*
 * Validates the create-post form when its confirm button is clicked and sends a "create" action
 * built from the fields, the activity's pending attachment and, when present, the audience form.
 * The kind string decides which extra field matters: polls take options, events a date and
 * listings a price, all read from the same optionsField.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CreatePostClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText titleField;
    public final String kind;
    public final EditText bodyField;
    public final Spinner scopeSpinner;
    public final EditText locationField;
    public final EditText categoryField;
    public final CheckBox approvalBox;
    public final EditText optionsField;
    public final AudienceSelector form;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        EditText titleField = this.titleField;
        String type = this.kind;
        EditText bodyField = this.bodyField;
        AdapterView scopeSelector = this.scopeSpinner;
        EditText locationField = this.locationField;
        EditText categoryField = this.categoryField;
        CompoundButton approvalCheckbox = this.approvalBox;
        EditText choicesField = this.optionsField;
        AudienceSelector form = this.form;
        AlertDialog dialog = this.dialog;
        boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
        // Nothing is sent while the activity reports an upload in progress.
        if (activity.blockIfUploading()) {
            return;
        }
        String title = TextUtil.getTrimmedText(titleField);
        // The title is trimmed first, so whitespace-only input also gets the "Required" error and
        // stops the click.
        if (title.isEmpty()) {
            titleField.setError(activity.localize("\u0645\u0637\u0644\u0648\u0628", "Required", "Obligatoire"));
            return;
        }
        // Polls reuse the title as the body and ignore bodyField.
        String body = type.equals("poll") ? title : bodyField.getText().toString();
        // Only group posts read the spinner; its position indexes public, friends, private, so the
        // spinner must offer exactly those three in that order, and every other kind is sent as
        // public.
        String scope = type.equals("group")
                ? new String[]{"public", "friends", "private"}[scopeSelector.getSelectedItemPosition()]
                : "public";
        // jsonOf takes alternating keys and values; media and mediaType come from whatever
        // attachment the activity currently holds.
        JSONObject object = MainActivity.jsonOf("op", "create", "kind", type, "title", title, "body", body, "scope", scope, "location",
                locationField.getText().toString(), "category", categoryField.getText().toString(), "media", activity.attachmentUrl, "mediaType",
                activity.attachmentMime, "approval", approvalCheckbox.isChecked());
        try {
            if (type.equals("poll")) {
                JSONArray choices = new JSONArray();
                // Each non-blank line becomes one trimmed option, e.g. "Yes\n\n  No \n" yields
                // ["Yes", "No"], which passes the 2 to 6 check; one or seven options set an error
                // and nothing is sent.
                for (String line : choicesField.getText().toString().split("\n")) {
                    if (!line.trim().isEmpty()) {
                        choices.put(line.trim());
                    }
                }
                if (choices.length() < 2 || choices.length() > 6) {
                    choicesField.setError(activity.localize("\u0623\u0636\u0641 \u0645\u0646 \u062e\u064a\u0627\u0631\u064a\u0646 \u0625\u0644\u0649 \u0633\u062a\u0629", "Add 2\u20136 options",
                            "Ajoutez 2 \u00e0 6 options"));
                    return;
                }
                object.put("options", choices);
            }
            if (type.equals("event")) {
                object.put("date", choicesField.getText().toString().trim());
            }
            if (type.equals("listing")) {
                object.put("price", choicesField.getText().toString().trim());
            }
        } catch (Exception ignored) {
        }
        // With no audience form the post is sent directly; if writeAudience returns false this
        // click sends nothing. DismissDialogTask with kind 5 is the follow-up handed to
        // performAction.
        if (form == null || form.writeAudience(object)) {
            activity.performAction(object, new DismissDialogTask(activity, dialog, 5));
        }
    }

    public CreatePostClickListener(MainActivity activity, EditText titleField, String type,
            EditText bodyField, Spinner scopeSpinner, EditText locationField, EditText categoryField,
            CheckBox approvalBox, EditText optionsField, AudienceSelector form, AlertDialog dialog) {
        this.activity = activity;
        this.titleField = titleField;
        this.kind = type;
        this.bodyField = bodyField;
        this.scopeSpinner = scopeSpinner;
        this.locationField = locationField;
        this.categoryField = categoryField;
        this.approvalBox = approvalBox;
        this.optionsField = optionsField;
        this.form = form;
        this.dialog = dialog;
    }
}
