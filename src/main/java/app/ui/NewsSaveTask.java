/*
 * Gathers the news editor's fields, checkboxes and state spinner into a single save operation. It
 * posts that operation to /api/news through sendRequest, with MainMenuRunnable in mode 8 as the
 * completion callback. The item's id and source id come from the existing JSON object, not from
 * the form. Everything else is read from the views when the task runs, so it captures their
 * contents at that moment.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class NewsSaveTask implements Runnable {

    public final CheckBox breakingBox;
    public final EditText sourceNameField;
    public final EditText summaryField;
    public final JSONObject item;
    public final EditText categoryField;
    public final EditText urlField;
    public final EditText titleField;
    public final CheckBox pinnedBox;
    public final EditText regionField;
    public final EditText publishedField;
    public final String[] states;
    public final Spinner stateSpinner;
    public final MainActivity activity;

    public NewsSaveTask(MainActivity activity, JSONObject item, EditText titleField, EditText summaryField, EditText urlField, EditText sourceNameField, EditText regionField, EditText categoryField,
            String[] states, Spinner stateSpinner, CheckBox pinnedBox, CheckBox breakingBox, EditText publishedField) {
        this.activity = activity;
        this.item = item;
        this.titleField = titleField;
        this.summaryField = summaryField;
        this.urlField = urlField;
        this.sourceNameField = sourceNameField;
        this.regionField = regionField;
        this.categoryField = categoryField;
        this.states = states;
        this.stateSpinner = stateSpinner;
        this.pinnedBox = pinnedBox;
        this.breakingBox = breakingBox;
        this.publishedField = publishedField;
    }

    @Override
    public void run() {
        MainActivity owner = activity;
        // 26 slots hold thirteen alternating key and value pairs for MainActivity.jsonOf; adding a
        // field means growing the array by two.
        Object[] params = new Object[26];
        params[0] = "op";
        params[1] = "save";
        params[2] = "id";
        JSONObject 
        news = item;
        EditText 
        newsTitle = titleField;
        EditText 
        newsSummary = summaryField;
        EditText 
        newsUrl = urlField;
        EditText 
        newsSourceName = sourceNameField;
        EditText 
        newsRegion = regionField;
        EditText 
        newsCategory = categoryField;
        String[] 
        newsStates = states;
        Spinner 
        newsStateSpinner = stateSpinner;
        CheckBox 
        newsPinnedBox = pinnedBox;
        CheckBox 
        newsBreakingBox = breakingBox;
        EditText 
        newsPublished = publishedField;
        // An item without an id sends an empty string here.
        params[3] = news.optString("id");
        params[4] = "title";
        params[5] = newsTitle.getText().toString();
        params[6] = "summary";
        params[7] = newsSummary.getText().toString();
        params[8] = "url";
        params[9] = newsUrl.getText().toString();
        params[10] = "sourceId";
        // The source id cannot be edited; it is kept from the item, or becomes "manual" when the
        // item has none.
        params[11] = news.optString("source_id", "manual");
        params[12] = "sourceName";
        params[13] = newsSourceName.getText().toString();
        params[14] = "region";
        params[15] = newsRegion.getText().toString();
        params[16] = "category";
        params[17] = newsCategory.getText().toString();
        params[18] = "state";
        // The spinner position indexes states directly, so states must be in the same order as the
        // spinner's entries and an item must be selected.
        params[19] = newsStates[newsStateSpinner.getSelectedItemPosition()];
        params[20] = "pinned";
        params[21] = newsPinnedBox.isChecked();
        params[22] = "breaking";
        params[23] = newsBreakingBox.isChecked();
        params[24] = "published";
        // The published value is sent as the raw text typed, with no date parsing here.
        params[25] = newsPublished.getText().toString();
        owner.sendRequest("/api/news", MainActivity.jsonOf(params), new MainMenuRunnable(owner, 8));
    }
}
