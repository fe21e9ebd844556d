/*
 * Walks the notification rows of the settings tab using Robolectric shadows. Each row tap is
 * checked by the next started activity: "Notification settings" must carry the app notification
 * settings action, and "Call notifications" must carry the channel id extra. With
 * POST_NOTIFICATIONS granted, "Test notification" must post a notification titled "Community".
 * Last, the message sound switch must relabel itself and store false under "enabled" in the
 * "message-sound" preferences.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The settings rows open the system's notification and call-channel settings and post a
// local test notification; the message sound's switch.
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void opensSystemSettingsAndPostsATestNotification() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Rania");
        app.openTab("settings");
        StandIns.tap(app, "Notification settings");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        StandIns.tap(app, "Call notifications");
        // The call row names its channel through EXTRA_CHANNEL_ID rather than by action alone.
        assertEquals("wetalk_calls_v2", shadowOf(app).getNextStartedActivity().getStringExtra(Settings.EXTRA_CHANNEL_ID));

        // The permission is granted before the test notification tap, whose posted notification is
        // then read back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        StandIns.tap(app, "Test notification");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification held by the shadow manager is the one checked for its content
        // title.
        assertEquals("Community", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle().toString());

        // The message sound is switched off, and its switch says so.
        StandIns.tap(app, "Message sound on");
        assertTrue(ShellTest.hasText(app.contentLayout2, "Message sound off"));
        // The default of true means a missing key would fail this check as well.
        assertFalse(app.getSharedPreferences("message-sound", Context.MODE_PRIVATE).getBoolean("enabled", true));
    }
}
