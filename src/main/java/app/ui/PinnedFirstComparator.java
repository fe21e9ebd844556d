/*
 * Sorts chat ids by reading each id's pin flag through the activity and its created time from the
 * shared messages map.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.Comparator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/** Orders pinned chats first, then the newest first. */
public final class PinnedFirstComparator implements Comparator<String> {
    public final MainActivity activity;
    public final LinkedHashMap<String, JSONObject> messages;

    public PinnedFirstComparator(MainActivity activity, LinkedHashMap<String, JSONObject> messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public final int compare(String leftId, String rightId) {
        MainActivity activity = this.activity;
        LinkedHashMap<String, JSONObject> source = messages;
        // The arguments are swapped so that a pinned id, which is true, sorts before an unpinned
        // one.
        int pinned = Boolean.compare(activity.isChatFlagEnabled(rightId, "pin"), activity.isChatFlagEnabled(leftId, "pin"));
        return pinned == 0
                ? Long.compare(source.get(rightId).optLong("created"), source.get(leftId).optLong("created"))
                : pinned;
    }
}
