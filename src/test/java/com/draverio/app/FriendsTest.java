/*
 * Drives a three-user friendship scenario against a backend started fresh before each test.
 * Accounts are created one after another through People.signUp on a single MainActivity, and each
 * session is saved right after its signup. The app then acts as the last account, Omar, while the
 * saved sessions make direct /api/community calls and read server state. Checks alternate between
 * what the app shows and the friend edges and entities that each session receives from the server.
 */
package com.draverio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// A friend request from a profile, its acceptance, another accepted in the friends list, the
// friends filter, and the removal. A friends-only post is shown once the request is accepted, not
// before.
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void addsFiltersAndRemovesAFriend() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        // Read right after each signup, so each variable holds the session of the account just
        // created and can act as that user without the UI.
        String amalSession = app.apiClient.helper.loadSession();
        String sara = People.signUp(app, "Sara");
        String saraSession = app.apiClient.helper.loadSession();
        String omar = People.signUp(app, "Omar");
        // Sara sends Omar a request through the API, so Omar has a pending request to accept later
        // in the friends list.
        People.call(saraSession, "/api/community", new JSONObject().put("op", "friend").put("id", omar));

        // The app is now Omar's, so this opens Amal's profile as Omar, and the edge checked below
        // runs from Omar to Amal.
        app.openProfile(amal);
        StandIns.tap(app, "Add friend");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Request sent"));
        assertTrue(People.hasEdge(People.state(amalSession), omar, amal, "friend"));
        String omarSession = app.apiClient.helper.loadSession();
        String dinner = People.call(amalSession, "/api/community", new JSONObject().put("op", "create").put("kind", "post")
                .put("body", "Family dinner on Friday").put("scope", "friends")).getJSONObject("entity").getString("id");
        // While the request is pending, the friends-only post must be missing from the entities
        // Omar's session receives.
        assertFalse(People.state(omarSession).getJSONArray("entities").toString().contains(dinner));

        // The same op as Sara's request, with action set to accept, turns Omar's pending request
        // into a friendship.
        People.call(amalSession, "/api/community", new JSONObject().put("op", "friend").put("id", omar).put("action", "accept"));
        assertTrue(People.state(omarSession).getJSONArray("entities").toString().contains(dinner));
        // Reloaded so the profile button shows the accepted friendship.
        app.loadUserSpace();
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Friends ✓"));

        app.openTab("friends");
        StandIns.tap(app, "Filter");
        // After the filter's second option (index 1) is picked, Amal, already a friend, is not
        // listed; index 3 below brings Amal back.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        assertFalse(ShellTest.hasText(app.contentLayout2, "Amal"));
        StandIns.tap(app, "Accept");
        // Accepting Sara's request is confirmed on the app's own edge data rather than on the
        // server's.
        StandIns.await(() -> app.hasEdge(omar, sara, "friend"));
        StandIns.tap(app, "Filter");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 0);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Amal"));

        app.openProfile(amal);
        StandIns.tap(app, "Friends ✓");
        // The positive button confirms the removal, after which neither direction of the friend
        // edge remains on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Add friend"));
        JSONObject state = People.state(amalSession);
        assertFalse(People.hasEdge(state, omar, amal, "friend"));
        assertFalse(People.hasEdge(state, amal, omar, "friend"));
    }
}
