/*
 * Runs an ongoing call as a foreground service. Each start builds an ongoing call notification
 * that reopens NativeCallActivity and promotes the service with it.
 */
package com.draverio.app;

import app.menu.AppUtils;
import app.ui.NotificationHelpers;
import app.ui.PlatformCompat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

public class CallForegroundService extends Service {
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NotificationManager.class);
        // Channels exist only from API 26, so the channel and the channel-aware builder are used
        // from that level.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationHelpers.createActiveCallsChannel());
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = NotificationHelpers.createActiveCallBuilder(this);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 404, new Intent(this, NativeCallActivity.class).addFlags(537001984), 201326592));
        String language = AppUtils.resolveLanguage(this, intent);
        String name = intent == null ? null : intent.getStringExtra("name");
        // A missing or empty name extra falls back to the title WeTalk, and a null intent does the
        // same.
        String title = name != null && !name.isEmpty() ? name : "WeTalk";
        // Picks the Arabic or English text by the resolved language.
        String text = AppUtils.localize(language, "مكالمة جارية — الميكروفون قيد الاستخدام", "Ongoing call — microphone in use");
        builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(title).setContentText(text).setOngoing(true).setCategory("call");
        if (Build.VERSION.SDK_INT >= 30) {
            // A video extra set to true adds camera to microphone, while a null intent means
            // microphone only.
            int type = intent != null && intent.getBooleanExtra("video", false) ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE : ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
            PlatformCompat.startForegroundCompat(this, builder.build(), type);
        } else {
            startForeground(404, builder.build());
        }
        // If the system kills the service, it is not recreated until a new start command arrives.
        return START_NOT_STICKY;
    }
}
