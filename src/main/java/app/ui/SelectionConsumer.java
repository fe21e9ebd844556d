/*
 * IntConsumer that applies a picked list index to the main activity's admin or account state and
 * then redraws the screen. The value field holds the option array or the account list, depending
 * on the mode.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.ArrayList;
import java.util.function.IntConsumer;

import org.json.JSONObject;

public final class SelectionConsumer implements IntConsumer {
    public final int mode;
    public final MainActivity activity;
    public final Object value;

    public SelectionConsumer(MainActivity activity, Object value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void accept(int index) {
        switch (this.mode) {
            case 0:
                final MainActivity act = this.activity;
                String[] opts = (String[]) this.value;

                // Changing the filter resets adminOffset to 0, so the listing starts again from
                // its beginning.
                act.newsState = opts[index];
                act.adminOffset = 0;
                act.refreshScreen();
                break;
            case 1:
                final MainActivity act2 = this.activity;
                String[] opts2 = (String[]) this.value;

                act2.adminSection = opts2[index];
                act2.adminOffset = 0;
                // Switching tabs also clears the search query, so a query typed in the old tab is
                // not applied to the new one.
                act2.adminQuery = "";
                act2.refreshScreen();
                break;
            default:
                final MainActivity act3 = this.activity;
                ArrayList<JSONObject> accs = (ArrayList<JSONObject>) this.value;
                String val = "";
                // Index 0 is an extra leading choice that stores an empty token, so the list is
                // shifted by one: index 2 reads the target of accs.get(1).
                if (index != 0) {
                    val = accs.get(index - 1).optString("target");
                }
                act3.apiToken = val;
                act3.refreshScreen();
                break;
        }
    }
}
