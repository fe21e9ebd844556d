/*
 * Exercises group administration from the owner's side. Members and groups are set up through
 * direct /api/community calls, using sessions saved after each signup. The app stays signed in as
 * the last account, which owns the group. It is reloaded and steered to the group's pages, and
 * each UI action is checked against server state or the app's loaded entities. postIn and reviewed
 * are helpers for posting into a group and counting the notes shown; the review test hides eleven
 * posts to go past the ten-item page.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The owner approves a join request, makes the member a moderator, removes them, and
// renames the group in its settings; hides a member's post in the group and restores it from the
// review of hidden content.
@RunWith(RobolectricTestRunner.class)
public class GroupManageTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void approvesPromotesAndRemovesAMember() throws Exception {
        MainActivity app = StandIns.launch();
        String omar = People.signUp(app, "Omar");
        String omarSession = app.apiClient.helper.loadSession();
        People.signUp(app, "Amal");
        // Amal, signed up last, is the app's user and the owner; true turns on approval, so Omar's
        // member edge call below becomes a join request.
        String group = GroupsTest.createGroup(app.apiClient.helper.loadSession(), "Quiet readers", true);
        People.call(omarSession, "/api/community", new JSONObject().put("op", "edge").put("kind", "member").put("id", group));
        app.loadUserSpace();
        // Waits until the reload has both the management data and Omar's request, so that Manage
        // group has a request to show.
        StandIns.await(() -> app.getArray("groupManagement").length() > 0 && app.hasEdge(omar, group, "join_request"));

        // spaceId chooses which group the space tab opens.
        app.spaceId = group;
        app.openTab("space");
        StandIns.tap(app, "Manage group");
        assertEquals("groupManage", app.currentTab);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Join request"));
        StandIns.tap(app, "Approve request");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Make moderator"));
        // Approval turns the join request into a member edge on the server.
        assertTrue(People.hasEdge(People.state(omarSession), omar, group, "member"));

        StandIns.tap(app, "Make moderator");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Remove moderator role"));
        assertTrue(People.hasEdge(People.state(omarSession), omar, group, "group_moderator"));

        StandIns.tap(app, "Remove member");
        // Removal asks for confirmation, and the positive button carries it out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !ShellTest.hasText(app.contentLayout2, "Omar"));
        assertFalse(People.hasEdge(People.state(omarSession), omar, group, "member"));

        StandIns.tap(app, "Group settings");
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        People.field(settings, "Group name").setText("Silent readers");
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename is checked on the app's loaded copy of the group.
        StandIns.await(() -> app.findEntityById(group).optString("title").equals("Silent readers"));
    }

    @Test
    public void hidesAPostAndRestoresItFromTheReview() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Omar");
        String omarSession = app.apiClient.helper.loadSession();
        People.signUp(app, "Amal");
        // false leaves the group open, so Omar's edge call makes him a member at once and he can
        // post in it.
        String group = GroupsTest.createGroup(app.apiClient.helper.loadSession(), "Night owls", false);
        People.call(omarSession, "/api/community", new JSONObject().put("op", "edge").put("kind", "member").put("id", group));
        String post = postIn(omarSession, group, "Anyone awake?");
        app.loadUserSpace();
        // Waits until the reload includes Omar's post, found by its id.
        StandIns.await(() -> !app.findPost(post).optString("id").isEmpty());
        app.spaceId = group;
        app.openTab("space");

        PostOptionsTest.choose(app, post, "Hide from group");
        // Hiding must both mark the post hidden and remove its card from the group page.
        StandIns.await(() -> app.findPost(post).optString("moderation_state").equals("hidden")
                && app.contentLayout2.findViewWithTag("post-card-" + post) == null);
        StandIns.tap(app, "Manage group");
        StandIns.await(() -> app.contentLayout2.findViewWithTag("group-review-item-" + post) != null);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Anyone awake?"));
        // Each hidden item has a restore control tagged with the post id; restoring empties the
        // review and sets the state back to visible.
        app.contentLayout2.findViewWithTag("group-restore-" + post).performClick();
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "No content hidden by a group decision"));
        assertEquals("visible", app.findPost(post).optString("moderation_state"));
        StandIns.tap(app, "Open group");
        // The restored post's card comes back on the group page.
        StandIns.await(() -> app.contentLayout2.findViewWithTag("post-card-" + post) != null);
    }

    // The review pages by ten; only the group's owner and moderators may read it.
    @Test
    public void pagesTheReviewForTheGroupsRunnersOnly() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Karima");
        String karimaSession = app.apiClient.helper.loadSession();
        People.signUp(app, "Hicham");
        String session = app.apiClient.helper.loadSession();
        String group = GroupsTest.createGroup(session, "Early birds", false);
        // Eleven hidden notes, one more than fits on a page, so Load more must appear and then go
        // away once the eleventh note loads.
        for (int i = 0; i < 11; i++) {
            People.call(session, "/api/community", new JSONObject().put("op", "groupModerate").put("id", postIn(session, group, "Note " + i)).put("hidden", true));
        }
        // Karima is neither owner nor moderator, so her direct review read gets status 403.
        assertEquals(403, People.call(karimaSession, "/api/community?op=groupReview&id=" + group, null).getInt("status"));
        app.loadUserSpace();
        StandIns.await(() -> !app.findEntityById(group).optString("id").isEmpty());
        app.spaceId = group;
        app.openTab("groupManage");
        // The first page shows ten of the eleven notes and a visible Load more.
        StandIns.await(() -> reviewed(app) == 10 && app.contentLayout2.findViewWithTag("group-review-more").isShown());
        StandIns.tap(app, "Load more");
        StandIns.await(() -> reviewed(app) == 11);
        assertFalse(app.contentLayout2.findViewWithTag("group-review-more").isShown());
    }

    // A member's post in the group, sent as their own device would; its id.
    static String postIn(String session, String group, String body) throws Exception {
        // parent ties the post to the group; the response's entity id is returned.
        return People.call(session, "/api/community", new JSONObject().put("op", "create").put("kind", "post")
                .put("body", body).put("scope", "public").put("parent", group)).getJSONObject("entity").getString("id");
    }

    /**
     * Counts how many of the texts Note 0 to Note 10, the bodies the review test posts, are on the
     * page.
     */
    static int reviewed(MainActivity app) {
        int shown = 0;
        for (int i = 0; i < 11; i++) {
            shown += ShellTest.hasText(app.contentLayout2, "Note " + i) ? 1 : 0;
        }
        return shown;
    }
}
