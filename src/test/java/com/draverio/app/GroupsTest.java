/*
 * Covers groups from a joining member's side. The owner creates groups through the API with
 * createGroup, which other test classes also use. A second account, the one the app is signed in
 * as, then joins through the UI. An open group gives membership and the right to post at once. A
 * group with approval set gives only a join request, checked in the owner's server state.
 */
package com.draverio.app;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Joining an open group from the groups grid and posting in it, and asking to join one
// that approves members.
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Creates a group as the session's user and returns its id; approval true makes joins wait for
     * the owner, and all other fields are fixed.
     */
    static String createGroup(String session, String title, boolean approval) throws Exception {
        return People.call(session, "/api/community", new JSONObject().put("op", "create").put("kind", "group").put("title", title)
                .put("body", "Weekly meetings").put("scope", "public").put("category", "Crafts").put("approval", approval))
                .getJSONObject("entity").getString("id");
    }

    @Test
    public void joinsAnOpenGroupAndAsksToJoinAnApprovedOne() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Amal");
        String amalSession = app.apiClient.helper.loadSession();
        String open = createGroup(amalSession, "Fes potters", false);
        String omar = People.signUp(app, "Omar");

        StandIns.find(app, "tab-groups").performClick();
        // The new group's card must be on the groups grid before Join is tapped.
        StandIns.await(() -> StandIns.find(app, "discovery-card-" + open) != null);
        StandIns.tap(app, "Join");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Member ✓"));
        // Membership is read through the owner's session, so it is the server's record, not only
        // the app's.
        assertTrue(People.hasEdge(People.state(amalSession), omar, open, "member"));

        // A member writes in the group, and the post shows on the group's page.
        app.spaceId = open;
        app.openTab("space");
        StandIns.tap(app, "Write in the group…");
        AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) composer.findViewById(android.R.id.content).findViewWithTag("composer-text")).setText("Clay day on Sunday");
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once the dialog has closed and the post text shows on the group page.
        StandIns.await(() -> !composer.isShowing() && ShellTest.hasText(app.contentLayout2, "Clay day on Sunday"));

        String approved = createGroup(amalSession, "Quiet readers", true);
        // This group was created after the app loaded, so a reload is needed before its page can
        // open.
        app.loadUserSpace();
        StandIns.await(() -> !app.findEntityById(approved).optString("id").isEmpty());
        app.spaceId = approved;
        app.openTab("space");
        StandIns.tap(app, "Join");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Requested"));
        JSONObject state = People.state(amalSession);
        assertTrue(People.hasEdge(state, omar, approved, "join_request"));
        // The request must not also make Omar a member.
        assertTrue(!People.hasEdge(state, omar, approved, "member"));
    }
}
