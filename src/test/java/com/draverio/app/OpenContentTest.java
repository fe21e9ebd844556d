/*
 * A link to an event (as a notification tap sends it) opens that event on its own.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenContentTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void anEventLinkOpensTheEvent() throws Exception {
        // FeedSteps.signIn returns the controller, which is needed to deliver a new intent to the
        // running activity.
        ActivityController<MainActivity> controller = FeedSteps.signIn("Salma");
        MainActivity main = controller.get();
        JSONObject event = FeedSteps.publish(main, "event", "Harbour cleanup", "Bring gloves");
        // Another tab is opened first, so the later switch to "post" shows the link was handled.
        main.openTab("groups");

        // The event id goes in the "event" query parameter of a VIEW intent, delivered by
        // newIntent to the activity already running.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/?event=" + event.optString("id"))));
        StandIns.await(() -> main.currentTab.equals("post"));
        // The post tab is opened with postId set to the event's id, and the event's title and
        // details are then shown.
        assertEquals(event.optString("id"), main.postId);
        assertTrue(ShellTest.hasText(main.contentLayout2, "Harbour cleanup"));
        assertTrue(ShellTest.hasText(main.contentLayout2, "Bring gloves"));
    }
}
