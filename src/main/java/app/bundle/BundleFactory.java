/*
 * Posts the incoming-call notification for a "call" push. It rings on the calls channel, opens
 * NativeCallActivity full screen with the call's id, peer name, avatar, mode and language, and
 * offers Accept and Decline, which open the same screen with call_action "answer" or "decline".
 * The notification id is the call id's hash, the one NativeCallActivity cancels once it shows.
 */
package app.bundle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.draverio.app.NativeCallActivity;
import com.draverio.app.R;
import com.draverio.app.WeTalkMessagingService;

import java.util.Map;

import app.menu.AppUtils;
import app.ui.NotificationHelper;
import app.ui.NotificationHelpers;

public final class BundleFactory {

    /** Returns whether the notification was posted. */
    public static boolean showIncomingCall(WeTalkMessagingService service, Map<String, String> data) {
        try {
            String callId = data.get("call");
            if (callId == null) callId = data.get("id");
            if (callId == null || callId.isEmpty()) return false;
            // From API 33 nothing can be posted without the notification permission.
            if (Build.VERSION.SDK_INT >= 33 && service.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            WeTalkMessagingService.createNotificationChannels(service);
            String language = AppUtils.resolveLanguage(service, null);
            String name = data.get("name");
            if (name == null || name.trim().isEmpty()) name = AppUtils.localize(language, "عضو WeTalk", "WeTalk member");
            String avatar = data.get("avatar");
            boolean video = "video".equals(data.get("mode"));
            int notificationId = callId.hashCode();
            Intent screen = new Intent(service, NativeCallActivity.class)
                    .putExtra("call", callId)
                    .putExtra("name", name)
                    .putExtra("avatar", avatar == null ? "" : avatar)
                    .putExtra("mode", video ? "video" : "audio")
                    .putExtra("language", language)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The three intents differ only in their extras, so each needs its own request code.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent open = PendingIntent.getActivity(service, notificationId, screen, flags);
            PendingIntent answer = PendingIntent.getActivity(service, notificationId + 1, new Intent(screen).putExtra("call_action", "answer"), flags);
            PendingIntent decline = PendingIntent.getActivity(service, notificationId + 2, new Intent(screen).putExtra("call_action", "decline"), flags);
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? NotificationHelpers.createCallBuilder(service) : new Notification.Builder(service);
            builder.setSmallIcon(R.drawable.ic_notification)
                    .setColor(-16220285)
                    .setContentTitle(name)
                    .setContentText(AppUtils.localize(language, video ? "مكالمة مرئية واردة" : "مكالمة صوتية واردة", video ? "Incoming video call" : "Incoming voice call"))
                    .setCategory(Notification.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(open)
                    .setFullScreenIntent(open, true)
                    .setOngoing(true)
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT >= 31) {
                Person caller = NotificationHelper.markImportant(NotificationHelper.newPersonBuilder().setName(name)).build();
                builder.setStyle(Notification.CallStyle.forIncomingCall(caller, decline, answer));
            } else {
                builder.addAction(new Notification.Action.Builder(Icon.createWithResource(service, R.drawable.wt_close), AppUtils.localize(language, "رفض", "Decline"), decline).build());
                builder.addAction(new Notification.Action.Builder(Icon.createWithResource(service, R.drawable.wt_phone), AppUtils.localize(language, "قبول", "Accept"), answer).build());
            }
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationHelpers.setCallTimeout(builder);
            } else {
                // Before API 26 the ringtone and vibration go on the notification itself.
                builder.setSound(WeTalkMessagingService.getRingtoneUri(service)).setVibrate(new long[]{0L, 180L, 120L, 180L}).setPriority(1);
            }
            NotificationManager manager = service.getSystemService(NotificationManager.class);
            if (manager == null) return false;
            manager.notify(notificationId, builder.build());
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
