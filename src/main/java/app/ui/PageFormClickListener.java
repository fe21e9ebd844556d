/*
 * Handles the save button of the page create/edit dialog. It first checks that the name and
 * category fields hold non-blank text, then posts every form field to /api/pages in one request.
 * The same listener serves both modes: isCreate picks the op create or settings, and the page JSON
 * supplies only the id. Avatar and cover URLs arrive as one-element arrays, so code such as
 * MediaUrlConsumer can replace element 0 after the listener is built; whatever those arrays hold
 * at click time is what gets sent.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class PageFormClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * One-element holder, and so is coverUrls. Only index 0 is read, and only when the button is
     * clicked.
     */
    public final String[] avatarUrls;
    public final EditText bioField;
    public final EditText categoryField;
    public final EditText cityField;
    public final String[] coverUrls;
    public final AlertDialog dialog;
    public final EditText emailField;
    public final EditText addressField;
    public final boolean isCreate;
    public final EditText nameField;
    /**
     * Only its id is read, through optString, so a page object without an id does not throw.
     */
    public final JSONObject pageJson;
    public final EditText phoneField;
    public final EditText websiteField;

    public PageFormClickListener(MainActivity activity, EditText nameField, EditText categoryField, boolean isCreate, JSONObject pageJson, EditText bioField, EditText cityField, EditText emailField, EditText phoneField, EditText websiteField, EditText addressField, String[] avatarUrls, String[] coverUrls, AlertDialog dialog) {
        this.activity = activity;
        this.nameField = nameField;
        this.categoryField = categoryField;
        this.isCreate = isCreate;
        this.pageJson = pageJson;
        this.bioField = bioField;
        this.cityField = cityField;
        this.emailField = emailField;
        this.phoneField = phoneField;
        this.websiteField = websiteField;
        this.addressField = addressField;
        this.avatarUrls = avatarUrls;
        this.coverUrls = coverUrls;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        EditText nameField = this.nameField;
        EditText categoryField = this.categoryField;
        boolean isCreate = this.isCreate;
        JSONObject pageJson = this.pageJson;
        EditText bioField = this.bioField;
        EditText cityField = this.cityField;
        EditText emailField = this.emailField;
        EditText phoneField = this.phoneField;
        EditText websiteField = this.websiteField;
        EditText addressField = this.addressField;
        String[] avatarUrls = this.avatarUrls;
        String[] coverUrls = this.coverUrls;
        AlertDialog dialog = this.dialog;
        // Both checks trim first, so whitespace-only input fails. The error always appears on the
        // category field, even when only the name is missing. No request is sent in that case.
        if (nameField.getText().toString().trim().isEmpty() || categoryField.getText().toString().trim().isEmpty()) {
            categoryField.setError(activity.localize("الاسم والفئة مطلوبان", "Name and category are required", "Nom et catégorie obligatoires"));
            return;
        }
        // The sent values are not trimmed; they go exactly as typed. DismissDialogTask kind 3
        // receives the activity and the dialog as the response callback.
        activity.sendRequest("/api/pages", MainActivity.jsonOf("op", isCreate ? "create" : "settings", "id", pageJson.optString("id"), "title", nameField.getText().toString(), "category", categoryField.getText().toString(), "bio", bioField.getText().toString(), "city", cityField.getText().toString(), "email", emailField.getText().toString(), "phone", phoneField.getText().toString(), "website", websiteField.getText().toString(), "address", addressField.getText().toString(), "avatar", avatarUrls[0], "cover", coverUrls[0]), new DismissDialogTask(activity, dialog, 3));
    }
}
