/*
 * Handles a message's popup menu. Item id 1 sends hide for the message; any other item flips its
 * read state, sending unread if NotificationsPanel.isSeen reports it seen and read otherwise.
 */
package app.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import org.json.JSONObject;

public final class MessageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final NotificationsPanel thread;
    public final JSONObject message;

    public MessageMenuListener(NotificationsPanel thread, JSONObject message) {
        this.thread = thread;
        this.message = message;
    }

    @Override public final boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        String action = itemId == 1 ? "hide" : NotificationsPanel.isSeen(message) ? "unread" : "read";
        String id = message.optString("id");
        thread.sendNotificationAction(action, id);
        // Returning true marks the click as consumed.
        return true;
    }
}
