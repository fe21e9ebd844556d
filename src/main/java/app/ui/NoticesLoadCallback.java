/*
 * Handles the reply to a notifications load for NotificationsPanel, ignoring it unless the panel
 * still considers requestId and key current. Errors show a message and re-render the list. Success
 * merges the notices into the panel's ordered map, updates the unread counter and paging cursor,
 * and re-renders. It also plays a sound when new unread notices arrived after the panel opened.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoticesLoadCallback implements JsonCallback2 {
    public final NotificationsPanel owner;
    public final int requestId;
    public final String key;
    public final boolean loadMore;
    public final boolean keepExisting;

    public NoticesLoadCallback(NotificationsPanel owner, int requestId, String key, boolean loadMore, boolean keepExisting) {
        this.owner = owner;
        this.requestId = requestId;
        this.key = key;
        this.loadMore = loadMore;
        this.keepExisting = keepExisting;
    }

    @Override
    public final void onResult(JSONObject data, Exception err) {
        NotificationsPanel panel = this.owner;
        LinkedHashMap itemsById = panel.itemsById;
        HashSet seenIds = panel.seenIds;
        boolean hasNewUnread;
        if (!panel.isCurrent(this.requestId, this.key)) return;
        panel.loading = false;
        if (err != null) {
            String message;
            if (err.getMessage() == null) message = panel.localize("تعذر تحميل الإشعارات", "Could not load notifications", "Chargement impossible");
            else message = err.getMessage();
            panel.setStatus(message);
            SwitchClickListener switchClickListener = new SwitchClickListener(5, panel);
            panel.statusText.setOnClickListener(switchClickListener);
            panel.renderList();
            return;
        }

        JSONArray items;
        if (data == null) items = null;
        else items = data.optJSONArray("items");
        // If the reply has no items, the notices stored on the current user are used, and an empty
        // array if those are missing too, so the loops below always have an array.
        if (items == null) items = ((MainActivity) panel.host.target).currentUser.optJSONArray("notices");
        if (items == null) items = new JSONArray();
        hasNewUnread = false;
        for (int i = 0; i < items.length(); ++i) {
            JSONObject noticeData = items.optJSONObject(i);
            if (noticeData == null) continue;
            // only notices that arrived after the panel was opened count as new
            if (panel.endReached && !seenIds.contains(noticeData.optString("id")) && (!NotificationsPanel.isSeen(noticeData) && (noticeData.optLong("created") >= panel.openedAt && !noticeData.optString("kind").equals("message")))) {
                hasNewUnread = true;
            }
            seenIds.add(noticeData.optString("id"));
        }
        panel.endReached = true;
        // The map is cleared for a fresh load unless keepExisting is set and the panel is already
        // initialized. A loadMore always appends.
        if (!this.loadMore && (!this.keepExisting || !panel.initialized)) {
            itemsById.clear();
        }
        for (int i = 0; i < items.length(); ++i) {
            JSONObject noticeData = items.optJSONObject(i);
            if (noticeData == null || noticeData.optInt("dismissed") != 0) continue;
            // Dismissed notices are skipped. A repeated id replaces the stored value but keeps its
            // first position in the LinkedHashMap.
            itemsById.put(noticeData.optString("id"), noticeData);
        }
        if (this.loadMore) panel.initialized = true;
        if (data != null) {
            panel.unreadCount = data.optInt("unread", panel.countUnread());
            if (this.loadMore || !panel.initialized) {
                panel.cursor = data.optJSONObject("next");
            }
        } else {
            panel.unreadCount = panel.countUnread();
        }
        panel.setStatus("");
        panel.statusText.setOnClickListener(null);
        panel.renderList();
        panel.emptyAction.run();
        if (hasNewUnread && panel.isSoundEnabled()) panel.playSound();
    }
}
