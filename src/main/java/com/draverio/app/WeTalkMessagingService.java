/*
 * Receives push messages and token refreshes and posts app notifications. A push must pass the
 * native-push enabled flag. It then triggers an in-package inbox broadcast and either hands call
 * pushes to the incoming-call screen or shows a truncated message notification when MainActivity
 * is not foreground. Runtime failures are swallowed throughout.
 */
package com.draverio.app;

import app.bundle.BundleFactory;
import app.collection.CompactMap;
import app.menu.AppUtils;
import app.push.PushMessage;
import app.ui.NotificationHelpers;
import app.ui.TaskRunner;
import app.ui.WeTalkHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.Map;

public class WeTalkMessagingService extends FirebaseMessagingService {
    public static final int ZERO_ID = 0;

    /**
     * Points at the raw call_ringtone resource of this package and serves both the call channel
     * and the pre-26 call sound.
     */
    public static Uri getRingtoneUri(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/call_ringtone");
    }

    @SuppressWarnings("deprecation")
    public static void createNotificationChannels(Context context) {
        // Any runtime failure is swallowed, so application startup and showNotification continue
        // without channels.
        try {
            // Channels exist only from API 26. Earlier platforms get sound and vibration on each
            // notification instead.
            if (Build.VERSION.SDK_INT < 26) return;
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager == null) return;
            AudioAttributes soundAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationHelpers.noop();
            NotificationChannel messages = NotificationHelpers.createMessagesChannel();
            NotificationHelpers.enableVibration(messages);
            messages.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131492867"), soundAttributes);
            manager.createNotificationChannel(messages);
            NotificationHelpers.noop();
            NotificationChannel calls = NotificationHelpers.createCallsChannel();
            NotificationHelpers.enableVibration(calls);
            calls.setSound(getRingtoneUri(context), new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build());
            manager.createNotificationChannel(calls);
        } catch (RuntimeException ignored) {
        }
    }

    public static void showNotification(Context context, String title, String body, String url, boolean call, String id) {
        try {
            // From API 33 the post permission must be granted; without it the call returns
            // silently.
            if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            createNotificationChannels(context);
            // Tapping opens MainActivity with the sanitized URL. Clear-top with single-top reuses
            // an existing top instance.
            Intent intent = new Intent(context, MainActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(AppUtils.sanitizeSiteUrl(url)))
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The id's hash is both request code and notification id. A repeated id replaces the
            // earlier notification and updates its pending intent, while distinct ids usually
            // stack.
            int requestId = id.hashCode();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                builder = NotificationHelpers.createBuilder(context, call ? "wetalk_calls_v2" : "wetalk_messages_v3");
            } else {
                builder = new Notification.Builder(context);
            }
            // The launcher art is scaled to 128 by 128 for the large icon, and auto-cancel removes
            // the notification once tapped.
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(-16220285)
                    .setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.launcher_art), 128, 128, true))
                    .setSmallIcon(R.drawable.ic_notification).setContentTitle(title)
                    .setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body)).setContentIntent(pendingIntent)
                    .setAutoCancel(true).setCategory(call ? "call" : "msg").setVisibility(Notification.VISIBILITY_PRIVATE);
            if (Build.VERSION.SDK_INT >= 26 && call) {
                NotificationHelpers.setCallTimeout(builder);
            }
            // Before API 26, sound, vibration and priority live on the notification itself. The
            // pattern waits 0 ms, vibrates 180, pauses 120, then vibrates 180.
            if (Build.VERSION.SDK_INT < 26) {
                builder.setSound(call ? getRingtoneUri(context) : Uri.parse("android.resource://" + context.getPackageName() + "/2131492867")).setVibrate(new long[]{ZERO_ID, 180L, 120L, 180L}).setPriority(1);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(requestId, builder.build());
            }
        } catch (RuntimeException ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void c(PushMessage message) {
        try {
            // Every push is ignored until the native-push enabled flag is set.
            if (!getSharedPreferences("native-push", ZERO_ID).getBoolean("enabled", false)) return;
            Map<String, String> data = message.getData();
            String title = (String) ((CompactMap) data).getOrDefault("title", null);
            String body = (String) ((CompactMap) data).getOrDefault("body", null);
            // Data fields win. The notification payload fills only a missing title or body, and
            // fixed defaults cover the rest.
            if (message.getNotification() != null) {
                title = title == null ? (String) message.getNotification().title : title;
                body = body == null ? (String) message.getNotification().body : body;
            }
            if (title == null) title = "WeTalk";
            if (body == null) body = "لديك إشعار جديد";
            // Sent for every accepted push, calls and foreground ones included, only to receivers
            // in this package holding the INTERNAL permission.
            sendBroadcast(new Intent(getPackageName() + ".INBOX_CHANGED").setPackage(getPackageName()),
                    getPackageName() + ".INTERNAL");
            if ("call".equals(((CompactMap) data).getOrDefault("kind", null))) {
                // Records the push time and marks the call unshown before trying, so a failure
                // inside showIncomingCall leaves false stored.
                getSharedPreferences("native-push", ZERO_ID).edit()
                        .putLong("lastCallPush", System.currentTimeMillis())
                        .putBoolean("lastCallShown", false).apply();
                boolean shown = BundleFactory.showIncomingCall(this, data);
                getSharedPreferences("native-push", ZERO_ID).edit().putBoolean("lastCallShown", shown).apply();
                return;
            }
            // Call pushes have already returned here, so messages are dropped whenever
            // MainActivity is marked foreground.
            if (!"call".equals(((CompactMap) data).getOrDefault("kind", null)) && MainActivity.isForeground) return;
            // Caps the title at 160 and the body at 1000 chars; a 200-char title keeps its first
            // 160.
            int endTitle = Math.min(160, title.length());
            title = title.substring(ZERO_ID, endTitle);
            int endBody = Math.min(1000, body.length());
            body = body.substring(ZERO_ID, endBody);
            String url = (String) ((CompactMap) data).getOrDefault("url", null);
            boolean kind = "call".equals(((CompactMap) data).getOrDefault("kind", null));
            // The id falls back from the data id to google.message_id, then message_id, then the
            // current time in ms.
            String fallbackId = message.bundle.getString("google.message_id");
            if (fallbackId == null) fallbackId = message.bundle.getString("message_id");
            if (fallbackId == null) fallbackId = String.valueOf(System.currentTimeMillis());
            String id = (String) ((CompactMap) data).getOrDefault("id", fallbackId);
            showNotification(this, title, body, url, kind, id);
        } catch (RuntimeException ignored) {
        }
    }

    @Override
    public void d(String token) {
        // Clears registered so the new token is synced again. The sync happens only when push is
        // enabled and a session exists.
        getSharedPreferences("native-push", ZERO_ID).edit().putString("token", token).putBoolean("registered", false).apply();
        if (!getSharedPreferences("native-push", ZERO_ID).getBoolean("enabled", false)
                || new WeTalkHelper(this).loadSession() == null) {
            return;
        }
        new Thread(new TaskRunner(this, token, 17), "wetalk-token-sync").start();
    }
}
