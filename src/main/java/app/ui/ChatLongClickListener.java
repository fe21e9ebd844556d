/*
 * Long-press handler whose behaviour is chosen by mode. Mode 0 opens the reaction picker, and mode
 * 1 shows a pin and archive dialog for a conversation. Every other mode shows message options. The
 * payload type must suit the mode: a String for modes 0 and 1, a JSONObject otherwise, or the cast
 * throws ClassCastException.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ChatLongClickListener implements View.OnLongClickListener {

    public final int mode;
    public final MainActivity activity;
    public final Object payload;

    public ChatLongClickListener(MainActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (mode) {
            case 0:
                activity.showReactionPicker((String) payload);
                return true;
            case 1:
                // Labels reflect the current flag state, so each item offers the opposite action,
                // such as unpin when already pinned.
                boolean pinned = activity.isChatFlagEnabled((String) payload, "pin");
                String pinLabel = activity.localize(
                        pinned ? "إلغاء التثبيت" : "تثبيت المحادثة",
                        pinned ? "Unpin conversation" : "Pin conversation",
                        pinned ? "Désépingler" : "Épingler la discussion");
                boolean archived = activity.isChatFlagEnabled((String) payload, "archive");
                String archiveLabel = activity.localize(
                        archived ? "إلغاء الأرشفة" : "أرشفة المحادثة",
                        archived ? "Unarchive conversation" : "Archive conversation",
                        archived ? "Désarchiver" : "Archiver la discussion");
                // Pin comes first and archive second, so a click reports position 0 for pin and 1
                // for archive.
                String[] actions = new String[]{pinLabel, archiveLabel};

                new AlertDialog.Builder(activity)
                        .setTitle(activity.findProfile((String) payload).optString("name"))
                        .setItems(actions, new ChoiceClickListener(activity, (String) payload, 0))
                        .show();
                // Returning true consumes the long press, so no ordinary click fires afterwards.
                return true;
            default:
                activity.showMessageOptions((JSONObject) payload);
                return true;
        }
    }
}
