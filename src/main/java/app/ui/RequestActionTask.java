/*
 * Runnable for a friend-request notification. Mode 0 accepts, mode 1 rejects, and any other mode
 * marks the request handled locally and reports the notification as read.
 */
package app.ui;

import org.json.JSONObject;

public final class RequestActionTask implements Runnable {
    public final int mode;
    public final NotificationsPanel handler;
    public final JSONObject payload;

    public RequestActionTask(NotificationsPanel handler, JSONObject payload, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                JSONObject data = this.payload;
                this.handler.sendFriendAction("accept", data);
                return;
            case 1:
                JSONObject data2 = this.payload;
                this.handler.sendFriendAction("reject", data2);
                return;
            default:
                JSONObject data3 = this.payload;
                NotificationsPanel panels = this.handler;

                try {
                    // The local flag is cleared first, so renderList draws the entry without its
                    // pending state before the read action goes out. A failed put is ignored and
                    // the list is still redrawn.
                    data3.put("request_pending", false);
                } catch (Exception e) {
                    // Ignore errors
                }

                panels.renderList();
                // An entry without an id sends an empty string as the id.
                panels.sendNotificationAction("read", data3.optString("id"));
        }
    }
}
