/*
 * Records a choice from a list dialog: the clicked index picks an id from items into
 * selectedIds[0] and shows the matching labels entry in label. items and labels must run parallel
 * to the dialog's list.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ListPickerClickListener implements DialogInterface.OnClickListener {
    public final String[] selectedIds;
    public final ArrayList<JSONObject> items;
    public final TextView label;
    public final ArrayList<String> labels;
    public ListPickerClickListener(String[] selectedIds, ArrayList<JSONObject> items, TextView label, ArrayList<String> labels) { this.selectedIds = selectedIds; this.items = items; this.label = label; this.labels = labels; }
    @Override public final void onClick(DialogInterface dialog, int which) {
        String[] selectedIds = this.selectedIds;
        ArrayList<JSONObject> items = this.items;
        TextView label = this.label;
        ArrayList<String> labels = this.labels;
        // The one-element array lets the caller read the choice afterwards; an item without an id
        // stores an empty string.
        selectedIds[0] = items.get(which).optString("id");
        label.setText(labels.get(which));
    }
}
