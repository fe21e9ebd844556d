/*
 * Signs up a user, opens the Edit profile dialog from the profile tab, and fills its fields, which
 * People.field finds by their labels. The blank name check runs first, against the same dialog.
 * The saved values are then checked two ways: on the stored profile returned by findProfile, and
 * in the text of the profile screen.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The user edits their name, city and bio from their profile; a blank name is refused.
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void savesTheEditedProfile() throws Exception {
        MainActivity app = StandIns.launch();
        String me = People.signUp(app, "Salma");
        StandIns.find(app, "tab-profile").performClick();
        StandIns.tap(app, "Edit profile");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // A single space counts as blank: the name field gets an error and the dialog stays open.
        People.field(dialog, "Name").setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(People.field(dialog, "Name").getError());
        assertTrue(dialog.isShowing());

        People.field(dialog, "Name").setText("Salma K.");
        People.field(dialog, "City").setText("Rabat");
        People.field(dialog, "Bio").setText("Runs the book club");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog closing and the new bio appearing together show that the profile screen has
        // been redrawn with the saved values.
        StandIns.await(() -> !dialog.isShowing() && ShellTest.hasText(app.contentLayout2, "Runs the book club"));
        JSONObject stored = app.findProfile(me);
        assertEquals("Salma K.", stored.optString("name"));
        assertEquals("Rabat", stored.optString("city"));
        assertTrue(ShellTest.hasText(app.contentLayout2, "Salma K."));
        // The screen must show the new name and no longer show the old one.
        assertFalse(ShellTest.hasText(app.contentLayout2, "Salma"));
    }
}
