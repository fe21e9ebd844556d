/*
 * Rania publishes a post, and Nadia hides it from her feed before opening Account through the top
 * menu. Nadia saves an email and a phone, then sees an invalid email refused with the stored value
 * unchanged. She turns off message notifications and restores the hidden post from its row in
 * settings. Each change is checked against the server state read with Nadia's saved session
 * through People.state, not only through toasts.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Account settings: contact details and notification preferences saved and read back, and a
// post hidden from the feed restored from its row.
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void savesContactDetailsAndRestoresAHiddenPost() throws Exception {
        MainActivity author = FeedSteps.signIn("Rania").get();
        String id = FeedSteps.publish(author, "post", "", "Old sofa for free").optString("id");
        MainActivity app = FeedSteps.signIn("Nadia").get();
        // Nadia's session, used below to read her state straight from the server.
        String session = app.apiClient.helper.loadSession();
        await(() -> app.contentLayout2.findViewWithTag("post-card-" + id) != null);
        PostOptionsTest.choose(app, id, "Hide post");
        // The post is hidden as a feed_hide edge from Nadia to the post before settings are
        // opened, so the hidden list has a row to restore.
        await(() -> app.hasEdge(app.currentUserId, id, "feed_hide"));

        ((ViewGroup) StandIns.find(app, "top-menu")).getChildAt(0).performClick();
        StandIns.find(app, "menu-settings").performClick();
        StandIns.tap(app, "Account");
        StandIns.field(app, "Email").setText("nadia@mail.example");
        StandIns.field(app, "Phone").setText("+213 555 0101");
        StandIns.tap(app, "Save");
        await(() -> "Contact details saved".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject contact = People.state(session).getJSONObject("contact");
        assertEquals("nadia@mail.example", contact.getString("email"));
        assertEquals("+213 555 0101", contact.getString("phone"));

        // The app sends what is typed; the backend refuses an address that is not one.
        StandIns.field(app, "Email").setText("nadia at home");
        StandIns.tap(app, "Save");
        await(() -> "Enter a valid email address".equals(ShadowToast.getTextOfLatestToast()));
        // The refused address leaves the earlier valid one stored.
        assertEquals("nadia@mail.example", People.state(session).getJSONObject("contact").getString("email"));

        // The checkbox is found by its label. Save is then looked up inside the checkbox's parent
        // rather than the whole screen, so the preferences' Save is tapped and not the contact
        // form's.
        CheckBox messages = (CheckBox) People.find(app.contentLayout2, v -> v instanceof CheckBox && "Messages".contentEquals(((CheckBox) v).getText()));
        messages.setChecked(false);
        FeedSteps.tap((View) messages.getParent(), "Save");
        // The lambda cannot throw checked exceptions, so a JSON error is rethrown as an
        // AssertionError.
        await(() -> {
            try {
                return !People.state(session).getJSONObject("preferences").getBoolean("messages");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The hidden post's text is listed in settings, next to its Restore button.
        assertTrue(ShellTest.hasText(app.contentLayout2, "Old sofa for free"));
        StandIns.tap(app, "Restore");
        await(() -> "Content restored".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> ShellTest.hasText(app.contentLayout2, "Nothing is hidden"));
        // After restoring, the feed_hide edge is gone from the server's state.
        assertFalse(People.hasEdge(People.state(session), app.currentUserId, id, "feed_hide"));
    }
}
