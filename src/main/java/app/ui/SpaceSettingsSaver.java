/*
 * Runs when a button is pressed on the space settings dialog. It reads the title, body and
 * category fields and the approval checkbox, then sends them as one spaceSettings operation
 * through MainActivity.performAction. The which argument is ignored, so it acts the same for
 * whichever button it is attached to.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class SpaceSettingsSaver implements DialogInterface.OnClickListener {

    public final EditText titleField;
    public final EditText bodyField;
    public final EditText categoryField;
    public final CheckBox approvalBox;
    public final MainActivity activity;
    public final JSONObject space;

    public SpaceSettingsSaver(MainActivity activity, JSONObject space, EditText titleField, EditText bodyField, EditText categoryField, CheckBox approvalBox) {
        this.activity = activity;
        this.space = space;
        this.titleField = titleField;
        this.bodyField = bodyField;
        this.categoryField = categoryField;
        this.approvalBox = approvalBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity 
        owner = activity;
        // Holds alternating keys and values for MainActivity.jsonOf: 12 slots make six pairs, so
        // adding a field means growing the array by two.
        Object[] params = new Object[12];
        params[0] = "op";
        params[1] = "spaceSettings";
        params[2] = "id";
        JSONObject 
        group = space;
        EditText 
        groupTitle = titleField;
        EditText 
        groupBody = bodyField;
        EditText 
        groupCategory = categoryField;
        CheckBox 
        groupApprovalBox = approvalBox;
        // The id comes from the space JSON, not the form, and is an empty string when the space
        // has none.
        params[3] = group.optString("id");
        params[4] = "title";
        params[5] = groupTitle.getText().toString();
        params[6] = "body";
        params[7] = groupBody.getText().toString();
        params[8] = "category";
        params[9] = groupCategory.getText().toString();
        params[10] = "approval";
        // The checkbox state is boxed as a Boolean, so it goes into the JSON as a boolean rather
        // than text.
        params[11] = groupApprovalBox.isChecked();
        owner.performAction(MainActivity.jsonOf(params), new MainActivityTask2(owner, 29));
    }
}
