/*
 * Signs up three users in one activity, keeping each session, and makes friendships by API calls:
 * Omar's requests to Amal and Badr are each accepted. The activity is left signed in as Omar, the
 * last to sign up, who works in the social hub. Each result is checked through socialExtras or
 * state requests made with the users' own sessions. Order matters: the audience spinner is set
 * only once the audience selector has loaded the friends.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// A friend list made in the social hub with a friend in it, a birthday shared with friends, and
// a post whose audience is the close-friends list.
@RunWith(RobolectricTestRunner.class)
public class FriendListsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void makesListsSharesABirthdayAndPostsToCloseFriends() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        String amalSession = app.apiClient.helper.loadSession();
        String badr = People.signUp(app, "Badr");
        String badrSession = app.apiClient.helper.loadSession();
        String omar = People.signUp(app, "Omar");
        String omarSession = app.apiClient.helper.loadSession();
        People.call(omarSession, "/api/community", new JSONObject().put("op", "friend").put("id", amal));
        // Each request is accepted with the other user's session, so both friendships exist before
        // the app opens the hub.
        People.call(amalSession, "/api/community", new JSONObject().put("op", "friend").put("id", omar).put("action", "accept"));
        People.call(omarSession, "/api/community", new JSONObject().put("op", "friend").put("id", badr));
        People.call(badrSession, "/api/community", new JSONObject().put("op", "friend").put("id", omar).put("action", "accept"));

        ((ViewGroup) StandIns.find(app, "top-menu")).getChildAt(0).performClick();
        StandIns.find(app, "menu-hub").performClick();
        await(() -> ShellTest.hasText(app.contentLayout2, "+ New list"));
        StandIns.tap(app, "+ New list");
        ((EditText) People.find(app.primaryTask.listEditor, v -> v instanceof EditText)).setText("Family");
        // Tapping Amal's name adds her to the list being edited.
        StandIns.tap(app, "Amal");
        StandIns.tap(app, "Save");
        // The list's row shows its name, member count and an edit action.
        await(() -> ShellTest.hasText(app.contentLayout2, "Family (1) · Edit"));
        JSONObject list = People.call(omarSession, "/api/community?op=socialExtras", null).getJSONArray("lists").getJSONObject(0);
        assertEquals(amal, list.getJSONArray("members").getString(0));

        // A birthday five days away, shared with friends, is among Amal's upcoming ones.
        LocalDate soon = LocalDate.now().plusDays(5);
        ((Spinner) StandIns.find(app, "social-birthday-month")).setSelection(soon.getMonthValue());
        ((Spinner) StandIns.find(app, "social-birthday-day")).setSelection(soon.getDayOfMonth());
        ((Spinner) StandIns.find(app, "social-birthday-visibility")).setSelection(1);
        StandIns.tap(app, "Save");
        await(() -> "Changes saved".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject upcoming = People.call(amalSession, "/api/community?op=socialExtras", null).getJSONArray("upcoming").getJSONObject(0);
        assertEquals("Omar", upcoming.getString("name"));
        // Amal sees Omar's birthday with days equal to 5.
        assertEquals(5, upcoming.getInt("days"));

        // A post for the close friends (Badr alone) reaches Badr, not Amal, who is in Family.
        await(() -> ShellTest.hasText(app.contentLayout2, "Close friends"));
        StandIns.tap(app, "Close friends");
        StandIns.tap(app, "Badr");
        StandIns.tap(app, "Save");
        // Two lists means Family and the new close-friends list have both been saved.
        await(() -> People.call(omarSession, "/api/community?op=socialExtras", null).optJSONArray("lists").length() == 2);
        app.openTab("feed");
        FeedSteps.tap(app.contentLayout2, "What's on your mind?");
        AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
        View root = composer.findViewById(android.R.id.content);
        // Audience position 3 is chosen only after friendsLoaded, since the test needs the
        // spinner's options in place first.
        await(() -> app.audienceSelector.friendsLoaded);
        ((Spinner) root.findViewWithTag("social-audience")).setSelection(3);
        ((EditText) root.findViewWithTag("composer-text")).setText("Only for you");
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !composer.isShowing());
        // Badr's state contains the post while Amal's does not.
        await(() -> People.state(badrSession).optJSONArray("entities").toString().contains("Only for you"));
        assertFalse(People.state(amalSession).optJSONArray("entities").toString().contains("Only for you"));
    }
}
