/*
 * Takes one user through a page's life in the UI. The user creates the page in a form that will
 * not save until Category is filled, invites a team member from the dashboard, and renames the
 * page in settings. The user then posts as the page, then archives and restores that post. page
 * looks up the caller's managed pages by exact title through /api/pages, giving the API-side check
 * after each UI step. The second sign-up makes the app act with omarSession, while amalSession is
 * used to check the invitation that account receives.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Creating a page (name and category required), inviting a member to its team from the
// dashboard, editing its settings, and posting as the page, archived and restored from the
// dashboard.
@RunWith(RobolectricTestRunner.class)
public class PageManageTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // The user's page with this title in the pages directory reply, or null.
    static JSONObject page(String session, String title) throws Exception {
        org.json.JSONArray pages = People.call(session, "/api/pages", null).getJSONArray("managed");
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).optString("title").equals(title)) {
                return pages.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void createsAPageAndInvitesATeamMember() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal Tazi");
        String amalSession = app.apiClient.helper.loadSession();
        People.signUp(app, "Omar");
        String omarSession = app.apiClient.helper.loadSession();

        app.openTab("pages");
        StandIns.tap(app, "Create page");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        People.field(form, "Page name").setText("Atlas Hikes");
        // Saving with only a name sets an error on Category and leaves the form open.
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(People.field(form, "Category").getError());
        People.field(form, "Category").setText("Travel");
        People.field(form, "About").setText("Weekend walks");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !form.isShowing());
        // The creator's entry in the managed list carries the role "owner".
        JSONObject created = page(omarSession, "Atlas Hikes");
        assertEquals("owner", created.getString("role"));
        String id = created.getString("id");

        // The page's row must be drawn before Manage can be tapped.
        StandIns.await(() -> StandIns.find(app, "page-" + id) != null);
        StandIns.tap(app, "Manage");
        assertEquals("pageManage", app.currentTab);
        // A new page starts with 0 followers.
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "0 followers"));
        StandIns.tap(app, "Page team");
        StandIns.tap(app, "Invite a member");
        // Picking the member in the member dialog opens a second dialog that lists the roles.
        People.tap(ShadowAlertDialog.getLatestAlertDialog(), "Amal Tazi");
        AlertDialog roles = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the roles list is picked, and the invite later reports that role as "editor".
        shadowOf(roles).clickOnItem(1);
        StandIns.await(() -> {
            try {
                // The invitation shows up as a page_invite edge from the invited user to the page.
                return People.hasEdge(People.state(amalSession), amal, id, "page_invite");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Settings"));
        StandIns.tap(app, "Settings");
        StandIns.tap(app, "Edit page");
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // The settings form opens filled with the saved category.
        assertEquals("Travel", People.field(settings, "Category").getText().toString());
        People.field(settings, "Page name").setText("Atlas Treks");
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !settings.isShowing());
        // The rename is confirmed by finding the page under its new title.
        assertNotNull(page(omarSession, "Atlas Treks"));
        assertEquals("editor", People.call(amalSession, "/api/pages", null).getJSONArray("invites").getJSONObject(0).getString("role"));

        // The team posts as the page, then archives and restores the post from the dashboard; each
        // change draws the dashboard again, from its Overview.
        StandIns.settle(app);
        StandIns.tap(app, "Content");
        StandIns.tap(app, "Post as the page");
        AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) composer.findViewById(android.R.id.content).findViewWithTag("composer-text")).setText("Trail opens Friday");
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !composer.isShowing());
        StandIns.settle(app);
        StandIns.tap(app, "Content");
        assertTrue(ShellTest.hasText(app.contentLayout2, "Trail opens Friday"));
        // Each step taps one action and expects the other to be offered: Archive then Restore,
        // then Restore then Archive, which leaves the post as it began.
        for (String[] step : new String[][]{{"Archive", "Restore"}, {"Restore", "Archive"}}) {
            StandIns.tap(app, step[0]);
            StandIns.settle(app);
            StandIns.tap(app, "Content");
            assertTrue(ShellTest.hasText(app.contentLayout2, step[1]));
        }
        // After archive and restore, the page's first post is back in the published state.
        assertEquals("published", People.call(omarSession, "/api/pages?id=" + id, null).getJSONArray("posts").getJSONObject(0).optString("state"));
    }
}
