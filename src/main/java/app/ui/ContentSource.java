/*
 * Describes what a content view may ask of its data provider: the account, activity and display
 * name, thread loading, and a message store keyed by id.
 */
package app.ui;

import android.widget.ImageView;

import com.draverio.app.MainActivity;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public interface ContentSource {
    String getAccountId();
    MainActivity getActivity2();
    String getDisplayName();
    void loadImage(ImageView callback, String messageId);

    JSONObject getMessage(String id);
    void putMessage(String id, JSONObject message);

    /**
     * The defaults give neutral answers: an empty label, not hidden, no reaction, an immutable
     * empty map, -1 for no index and not loading. An implementation overrides only what it
     * supports.
     */
    default String getStatusLabel(JSONObject message) { return ""; }
    default boolean isHidden(String messageId) { return false; }

    default boolean hasReaction(String id) { return false; }
    default Map getCounts() { return Collections.emptyMap(); }
    default int indexOfReaction(String msgId, String key) { return -1; }

    default void handleScroll() {}
    default boolean isLoading() { return false; }

}
