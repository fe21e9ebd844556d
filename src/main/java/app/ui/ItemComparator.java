/*
 * Orders JSON items by their created timestamp. Mode 0 sorts oldest first, with ids ascending on
 * ties. Mode 1 sorts unwrapped message previews newest first. Any other mode sorts newest first,
 * with ids descending on ties.
 */
package app.ui;

import java.util.Comparator;

import org.json.JSONObject;

public final class ItemComparator implements Comparator {
    public final int mode;

    public ItemComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        switch (mode) {
            case 0:
                // A missing created reads as 0, so undated items come first here; for example,
                // created 5 against 9 gives a negative result.
                int dateResult = Long.compare(
                        ((JSONObject)lhs).optLong("created"),
                        ((JSONObject)rhs).optLong("created"));
                // Ties compare ids as strings, so "10" sorts before "9".
                return dateResult != 0 ? dateResult :
                        ((JSONObject)lhs).optString("id").compareTo(
                                ((JSONObject)rhs).optString("id"));

            case 1:
                // The arguments are swapped to put the newest first, and there is no id tie-break,
                // so equal timestamps compare as equal.
                return Long.compare(
                        MessagePreviewList.lastMessage((JSONObject)rhs).optLong("created"),
                        MessagePreviewList.lastMessage((JSONObject)lhs).optLong("created"));

            default:
                dateResult = Long.compare(
                        ((JSONObject)rhs).optLong("created"),
                        ((JSONObject)lhs).optLong("created"));
                return dateResult != 0 ? dateResult :
                        ((JSONObject)rhs).optString("id").compareTo(
                                ((JSONObject)lhs).optString("id"));
        }
    }

    /**
     * Sets mode 1 for message previews; the list argument is not kept.
     */
    public ItemComparator(MessagePreviewList list) {
        mode = 1;
    }
}
