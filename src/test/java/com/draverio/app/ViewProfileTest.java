/*
 * Opens one member's profile while a second account is signed in. It checks the summary dialog,
 * the profile tab with that member's saved details and buttons, and the photos view chosen from
 * the profile's menu.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import app.ui.ActionRunnable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Another member's profile, opened from a list: their summary, then their page with the
// friendship and message buttons, and its menu.
@RunWith(RobolectricTestRunner.class)
public class ViewProfileTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void showsAnotherMembersProfile() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        // Sets the first account's profile details while its session is still the app's.
        People.call(app.apiClient.helper.loadSession(), "/api/community", new JSONObject().put("op", "profile")
                .put("name", "Amal B.").put("city", "Fes").put("bio", "Potter and baker").put("avatar", "").put("cover", ""));
        // The second sign-up makes the app act as another account.
        People.signUp(app, "Omar");

        // Run with the member's profile, their id and the value 4, the action opens the summary
        // dialog and switches to their profile tab.
        new ActionRunnable(app, app.findProfile(amal), amal, 4).run();
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ShellTest.hasText(summary.getWindow().getDecorView(), "Potter and baker"));
        assertEquals("profile", app.currentTab);
        assertEquals(amal, app.profileId);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Amal B."));
        assertTrue(ShellTest.hasText(app.contentLayout2, "Fes"));
        assertTrue(ShellTest.hasText(app.contentLayout2, "Add friend"));
        assertTrue(ShellTest.hasText(app.contentLayout2, "Message"));

        // The profile's menu shows their photos instead of their posts.
        StandIns.find(app, "profile-menu").performClick();
        // Item 1 of the menu's list switches the page to photos.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertTrue(ShellTest.hasText(app.contentLayout2, "No photos yet"));
    }
}
