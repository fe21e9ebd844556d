/*
 * Saves a list's name and checked members by posting a socialExtras saveList request to
 * /api/community. A name is required unless closeAfter is set. Status and errors go to errorView,
 * and a SocialPanelTask is passed along.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.text.TextUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveListTask implements Runnable {
    public final HubPanels api;
    public final JSONObject list;
    public final boolean closeAfter;
    public final EditText nameInput;
    public final TextView errorView;
    public final LinkedHashMap memberChecks;
    public SaveListTask(HubPanels api, boolean closeAfter, EditText nameInput, TextView errorView, LinkedHashMap memberChecks, JSONObject list) { this.api = api; this.closeAfter = closeAfter; this.nameInput = nameInput; this.errorView = errorView; this.memberChecks = memberChecks; this.list = list; }
    @Override public final void run() {
        HubPanels a = api;
        boolean closeAfter = this.closeAfter;
        EditText nameInput = this.nameInput;
        TextView errorView = this.errorView;
        // A close request skips this check, so it can be sent with an empty name.
        if (!closeAfter && nameInput.getText().toString().trim().isEmpty()) {
            errorView.setText(a.localize("أدخل اسم القائمة", "Enter a list name", "Saisissez un nom de liste"));
            return;
        }
        JSONArray members = new JSONArray();
        // memberChecks maps each member key to its CheckBox. Only checked keys are sent, in the
        // map's insertion order, and a value that is not a CheckBox throws.
        for (Map.Entry entry : (Set<Map.Entry>) memberChecks.entrySet())
            if (((CheckBox) entry.getValue()).isChecked()) members.put(entry.getKey());
        a.saveWithStatus("/api/community", HubPanels.jsonOf("op", "socialExtras", "action", "saveList", "id", list.optString("id"), "close", closeAfter, "name", TextUtil.getTrimmedText(nameInput), "members", members), errorView, new SocialPanelTask(a, 6));
    }
}
