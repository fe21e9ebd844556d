/*
 * Handles a search reply for a dialog. It stores the JSON result and renders it into the dialog's
 * container only if three things hold: that dialog is still the activity's current dialog, it is
 * still showing, and the request id matches the newest one held in a shared array.
 */
package app.ui;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class DialogResultCallback implements JsonCallback3 {
    public final Dialog dialog;
    /**
     * Shared one-slot arrays. ids[0] holds the newest request id, indexes[0] picks the entry of
     * keys to render with, and results[0] receives the last accepted reply.
     */
    public final int[] ids;
    public final int[] indexes;
    public final String[] keys;
    public final SearchTextWatcher owner;
    public final JSONObject[] results;
    public final LinearLayout container;
    public final int expectedId;

    public DialogResultCallback(SearchTextWatcher owner, Dialog dialog, int expectedId, int[] ids, JSONObject[] results, LinearLayout container, String[] keys, int[] indexes) {
        this.owner = owner;
        this.dialog = dialog;
        this.expectedId = expectedId;
        this.ids = ids;
        this.results = results;
        this.container = container;
        this.keys = keys;
        this.indexes = indexes;
    }

    @Override
    public final void onResult2(JSONObject result) {
        MainActivity mainActivity = this.owner.activity;
        Dialog currentDialog = mainActivity.dialog;
        Dialog shownDialog = this.dialog;
        // Ignore results for a closed dialog or an outdated request.
        if (currentDialog == shownDialog && shownDialog.isShowing() && this.expectedId == this.ids[0]) {
            this.results[0] = result;
            mainActivity.renderSearchResults(this.container, result, this.keys[this.indexes[0]], shownDialog);
        }
    }
}
