/*
 * Routes the choice made in one of several dialogs to MainActivity. The fixed action picks the
 * branch, and which indexes into the options or arrays held in payload and extra. payload and
 * extra hold different types for each action, and each branch casts them, so a mismatch between
 * action and the constructor arguments fails with a ClassCastException on click. Most branches end
 * in a MainActivity request or confirmation call, which is handed a task object tagged with a
 * numeric code.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/** Dialog option handler; {@code action} selects the dialog:
 *   0     — feed section choice (options 0..2) or profile option (4 opens the profile,
 *           any other changes the block status; ignored on the own profile),
 *   1     — report submission, sent only when the text is not blank,
 *   2     — comment reaction with the chosen emoji,
 *   3     — move to the chosen saved collection,
 *   other — role change after confirmation.
 */
public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Object payload;
    public final Object extra;

    public DialogClickListener3(MainActivity activity, Object payload, Object extra, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
        case 0: {
            LinearLayout feed = (LinearLayout) payload;
            JSONObject section = (JSONObject) extra;
            // Options 0 to 2 re-render the feed section in place. The views are cleared first so
            // populateFeedSection does not append to the old content, and which is passed as the
            // section choice.
            if (which < 3) { feed.removeAllViews(); activity.populateFeedSection(feed, section, which); return; }
            // Profile options never act on the signed-in user's own profile. The id comes from
            // activity.profileId, not from the section object.
            if (activity.profileId.equals(activity.currentUserId)) return;
            String id = activity.profileId;
            // Only option 4 opens the profile. Option 3, or any higher index, falls through to the
            // block-status confirmation, which is labelled with the section's "name".
            if (which == 4) activity.openProfile(id);
            else activity.confirmAction(activity.localize("تغيير حظر المستخدم", "Change block status", "Modifier le blocage"), section.optString("name"), new ActivityRunnable(15, activity, id));
            return;
        }
        case 1: {
            EditText field = (EditText) payload;
            String id = (String) extra;
            // The blank check trims the text, but the body sent is the untrimmed text, so leading
            // and trailing whitespace is kept.
            if (field.getText().toString().trim().isEmpty()) return;
            activity.performAction(MainActivity.jsonOf("op", "report", "id", id, "body", field.getText().toString()),
                    new MainActivityTask(activity, 22));
            return;
        }
        case 2: {
            JSONObject comment = (JSONObject) extra;
            String[] choices = (String[]) payload;
            // which indexes choices directly, so the array must be in the same order as the items
            // the dialog shows.
            activity.sendCommentAction(comment, "react", MainActivity.jsonOf("emoji", choices[which]), null);
            return;
        }
        case 3: {
            String target = (String) payload;
            ArrayList collections = (ArrayList) extra;
            // The element at which is sent as it is; the raw ArrayList does not check its type
            // here.
            activity.performAction(MainActivity.jsonOf("op", "savedCollection", "action", "move", "target", target, "collection", collections.get(which)), new MainActivityTask2(activity, 29));
            return;
        }
        default: {
            String user = (String) payload;
            String[] roles = (String[]) extra;
            // As in case 2, which must be a valid index into the roles the dialog showed.
            String role = roles[which];
            // The role request is only built here. It goes through confirmReport, so nothing is
            // sent before the user confirms.
            activity.confirmReport(activity.localize("تغيير الصلاحية", "Change role", "Changer le rôle"), MainActivity.jsonOf("op", "role", "id", user, "role", role), new MainMenuRunnable(activity, 8));
            return;
        }
        }
    }

    /**
     * Convenience constructor for the reaction dialog that fixes action to 2. The comment goes
     * into extra and the choices into payload, the reverse of the parameter order.
     */
    public DialogClickListener3(MainActivity activity, JSONObject commentObject, String[] choices) {
        this.action = 2;
        this.activity = activity;
        this.extra = commentObject;
        this.payload = choices;
    }
}
