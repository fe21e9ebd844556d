/*
 * Stand-in for Firebase Cloud Messaging's received message (renamed here): the raw extras bundle,
 * its string data entries and an optional notification part.
 */
package app.push;

import android.os.Bundle;

import app.collection.CompactMap;

import java.util.Map;

public class PushMessage {
    public final Bundle bundle;
    private final Notification notification;

    public PushMessage(Bundle bundle, Notification notification) {
        this.bundle = bundle;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        CompactMap<String, String> data = new CompactMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        public final String title;
        public final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }
}
