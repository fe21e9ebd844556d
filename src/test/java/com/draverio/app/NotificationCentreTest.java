/*
 * Checks that a friend request sent through the API reaches the notices tab and can be accepted
 * there. Two users sign up in one app, so after the second sign-up the app holds amalSession and
 * the tab shows that user's notifications. accept finds a view whose string tag starts with
 * "notice-accept-", and the test waits for it, clicks it and waits for it to go. The test then
 * confirms through the API that nothing is unread and that a friend edge exists, and redraws the
 * tab to check the button does not return.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A friend request reaches the notifications page, is accepted there, is marked read and
// offers no Accept once answered.
@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void acceptsAFriendRequestFromTheNotifications() throws Exception {
        MainActivity app = StandIns.launch();
        // signUp returns the new user's id, and loadSession then gives that user's session.
        String omar = People.signUp(app, "Omar");
        String omarSession = app.apiClient.helper.loadSession();
        String amal = People.signUp(app, "Amal");
        String amalSession = app.apiClient.helper.loadSession();
        People.call(omarSession, "/api/community", new JSONObject().put("op", "friend").put("id", amal));
        // The request sent from omarSession leaves one unread notification for amalSession.
        assertEquals(1, People.call(amalSession, "/api/notifications?unread=1", null).getInt("unread"));

        app.openTab("notices");
        StandIns.await(() -> accept(app) != null);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Accept request"));
        accept(app).performClick();
        StandIns.await(() -> accept(app) == null);

        StandIns.await(() -> {
            try {
                // This query is read for its unread count, which must drop to 0 once the request
                // is answered.
                return People.call(amalSession, "/api/notifications?unread=0", null).getInt("unread") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(People.hasEdge(People.state(amalSession), amal, omar, "friend"));

        // Drawn again from the backend, the answered request offers no Accept.
        app.openTab("notices");
        // Waiting for a notification-options- view shows the redrawn list is in place before
        // Accept is checked absent.
        StandIns.await(() -> People.find(app.getWindow().getDecorView(), v -> v.getTag() instanceof String
                && ((String) v.getTag()).startsWith("notification-options-")) != null);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Omar sent you a friend request"));
        assertNull(accept(app));
    }

    /**
     * Returns null when no view with that tag prefix is present.
     */
    private static View accept(MainActivity app) {
        return People.find(app.getWindow().getDecorView(), v -> v.getTag() instanceof String && ((String) v.getTag()).startsWith("notice-accept-"));
    }
}
