/*
 * Drives the phone-notification flow through one Robolectric activity. A new account signs up and
 * the notification permission is granted. The notifications tab's enable control is then pressed
 * until a toast confirms it and the native-push preferences record the registration. The
 * controller pauses and stops the activity before each incoming message, so notifications are
 * checked while the activity is in the background. The first message should show one notification
 * carrying its body. After notifications are turned off in the status dialog, the second message
 * should show none. The native-push preferences are the state that the app writes and this test
 * reads.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.push.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Phone notifications are turned on from the notifications page (the device's token goes to
// the server), a push received while the app is in the background shows a notification, and
// turning them off stops that.
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void turnsOnReceivesAndTurnsOff() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("language", "en")).setup();
        MainActivity app = controller.get();
        // The wait ends once either the sign-in form is shown or a user is already signed in, so
        // signUp starts from a settled screen.
        StandIns.await(() -> StandIns.find(app, "auth-submit") != null || !app.currentUserId.isEmpty());
        People.signUp(app, "Salma");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The push service issues the device's token as Firebase would.
        WeTalkMessagingService service = Robolectric.setupService(WeTalkMessagingService.class);
        service.d("device-token-1");

        app.openTab("notices");
        StandIns.await(() -> StandIns.find(app, "notice-phone-enable") != null);
        StandIns.find(app, "notice-phone-enable").performClick();
        StandIns.await(() -> "Notifications enabled".equals(ShadowToast.getTextOfLatestToast()));
        // The test reads the registered, enabled and token keys from these preferences to check
        // each step.
        SharedPreferences push = app.getSharedPreferences("native-push", Context.MODE_PRIVATE);
        assertTrue(push.getBoolean("registered", false));

        controller.pause().stop();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.c(message("Omar", "Hello there"));
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello there", shadowOf(shown).getContentText().toString());

        // The activity is resumed before the notifications tab is opened again. Pressing the
        // enable control while registered now brings up a status dialog rather than a toast.
        controller.start().resume();
        app.openTab("notices");
        StandIns.await(() -> StandIns.find(app, "notice-phone-enable") != null);
        StandIns.find(app, "notice-phone-enable").performClick();
        AlertDialog status = ShadowAlertDialog.getLatestAlertDialog();
        People.tap(status, "Turn off phone notifications");
        // The default of true makes this assert fail unless enabled was actually written as false.
        // The token check with a default of null passes whether the key was removed or set to
        // null.
        assertFalse(push.getBoolean("enabled", true));
        assertNull(push.getString("token", null));

        controller.pause().stop();
        // cancelAll clears the first notification, so a count of zero reflects only the second
        // message.
        manager.cancelAll();
        service.c(message("Omar", "Still there?"));
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * Builds the message data as a Bundle with title, body and url keys; the first check reads
     * body back as the notification's content text.
     */
    private static PushMessage message(String title, String body) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        data.putString("url", "https://service.example/");
        return new PushMessage(data, null);
    }
}
