/*
 * Gathers one-line static wrappers over notification, channel, audio-focus, StrictMode,
 * foreground-service and receiver APIs. Each wrapper forwards directly to the platform call with
 * fixed arguments and keeps no state.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.StrictMode;

import com.draverio.app.CallForegroundService;
import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.WeTalkMessagingService;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/** Thin wrappers around notification, audio focus and other platform APIs. */
public abstract class NotificationHelpers {

    /**
     * Timeouts are in milliseconds: call notifications dismiss after 45 s, message notifications
     * after 60 s, and 0 means no timeout.
     */
    public static void setCallTimeout(Notification.Builder b) { b.setTimeoutAfter(45_000L); }
    public static void setMessageTimeout(Notification.Builder b) { b.setTimeoutAfter(60_000L); }
    public static Notification.Builder setNoTimeout(Notification.Builder b) { return b.setTimeoutAfter(0L); }

    public static Notification.Builder setBadgeIconNone(Notification.Builder b) { b.setBadgeIconType(Notification.BADGE_ICON_NONE); return b; }
    public static Notification.Builder clearShortcutId(Notification.Builder b) { b.setShortcutId(null); return b; }
    public static Notification.Builder clearSettingsText(Notification.Builder b) { b.setSettingsText(null); return b; }
    public static void setGroupAlertAll(Notification.Builder b) { b.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL); }

    public static void enableVibration(NotificationChannel ch) { ch.enableVibration(true); }
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder b) { b.detectUnbufferedIo(); }
    /**
     * Transient gain means the holder expects to give focus back soon, as at the end of a call.
     */
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder() { return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); }
    /**
     * The same request object must later be passed to abandonAudioFocus to release the focus.
     */
    public static void requestAudioFocus(AudioManager am, AudioFocusRequest req) { am.requestAudioFocus(req); }
    public static void abandonAudioFocus(AudioManager am, AudioFocusRequest req) { am.abandonAudioFocusRequest(req); }
    /**
     * Channel ids are fixed, and the system keeps the settings of an existing channel, so a
     * changed importance here only takes effect under a new id.
     */
    public static NotificationChannel createCallsChannel() { return new NotificationChannel("wetalk_calls_v2", "WeTalk — المكالمات", NotificationManager.IMPORTANCE_HIGH); }
    public static NotificationChannel createMessagesChannel() { return new NotificationChannel("wetalk_messages_v3", "WeTalk — الرسائل والتنبيهات", NotificationManager.IMPORTANCE_HIGH); }
    /**
     * Low importance keeps the ongoing-call notification silent.
     */
    public static NotificationChannel createActiveCallsChannel() { return new NotificationChannel("wetalk_active_calls", "WeTalk — مكالمة جارية", NotificationManager.IMPORTANCE_LOW); }
    /**
     * Builders must use the same channel ids the create methods above register.
     */
    public static Notification.Builder createCallBuilder(WeTalkMessagingService service) { return new Notification.Builder(service, "wetalk_calls_v2"); }
    public static Notification.Builder createBuilder(Context ctx, String channelId) { return new Notification.Builder(ctx, channelId); }
    public static Notification.Builder createActiveCallBuilder(CallForegroundService service) { return new Notification.Builder(service, "wetalk_active_calls"); }
    public static void startCallService(NativeCallActivity activity, Intent intent) { activity.startForegroundService(intent); }
    /**
     * With RECEIVER_NOT_EXPORTED, other apps cannot deliver broadcasts to this receiver.
     */
    public static void registerReceiver(MainActivity activity, RefreshReceiver r, IntentFilter f) { activity.registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED); }
    /**
     * Interprets the instant at UTC, offset zero.
     */
    public static OffsetDateTime toOffsetDateTime(Instant i) { return i.atOffset(ZoneOffset.UTC); }
    public static void noop() {}
}
