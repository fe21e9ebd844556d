/*
 * Checks the pages directory from the second user's side, while amalSession sets up the data
 * through the API. createPage makes pages with a fixed category and bio and returns the new id,
 * and amalSession invites the second user as editor of one of two pages. The test accepts the
 * invitation in the UI and checks that the managed list holds only that page. It then opens the
 * other page from Discover, follows and likes it, views its followers and starts a message to its
 * owner. Edges are checked through People.hasEdge on amalSession's state and through app.hasEdge.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The pages directory: an invitation to run a page is accepted and the page moves to the
// managed pages; another page is opened, followed and liked, its followers shown, and its owner
// messaged.
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Sends op "create" with an empty id and returns the id of the page object in the reply.
     */
    static String createPage(String session, String title) throws Exception {
        return People.call(session, "/api/pages", new JSONObject().put("op", "create").put("id", "").put("title", title)
                .put("category", "Crafts").put("bio", "Hand-made in Fes")).getJSONObject("page").getString("id");
    }

    @Test
    public void acceptsAnInvitationAndFollowsAPage() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Amal");
        String amalSession = app.apiClient.helper.loadSession();
        // This sign-up comes last, so the app is signed in as this user from here on.
        String omar = People.signUp(app, "Omar");
        String ceramics = createPage(amalSession, "Fes Ceramics");
        String tiles = createPage(amalSession, "Zellige Tiles");
        People.call(amalSession, "/api/pages", new JSONObject().put("op", "invite").put("id", ceramics).put("member", omar).put("role", "editor"));

        app.openTab("pages");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Page management invitation"));
        StandIns.tap(app, "Accept invitation");
        // Waits both for the page's row and for the invitation card to be gone.
        StandIns.await(() -> StandIns.find(app, "page-" + ceramics) != null
                && !ShellTest.hasText(app.contentLayout2, "Page management invitation"));
        // The accepted invitation shows up as a page_role edge.
        assertTrue(People.hasEdge(People.state(amalSession), omar, ceramics, "page_role"));
        StandIns.tap(app, "Managed pages");
        assertTrue(StandIns.find(app, "page-" + ceramics) != null);
        assertTrue(StandIns.find(app, "page-" + tiles) == null);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Manage"));

        StandIns.tap(app, "Discover pages");
        ((android.view.ViewGroup) ((android.view.ViewGroup) StandIns.find(app, "page-" + tiles)).getChildAt(2)).getChildAt(0).performClick();
        assertEquals("space", app.currentTab);
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Like"));
        assertTrue(ShellTest.hasText(app.contentLayout2, "Zellige Tiles"));
        StandIns.tap(app, "Follow");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Following"));
        assertTrue(People.hasEdge(People.state(amalSession), omar, tiles, "follow"));
        // Following one page adds no follow edge to the other.
        assertFalse(People.hasEdge(People.state(amalSession), omar, ceramics, "follow"));
        StandIns.tap(app, "Like");
        // The like is read back as a page_like edge from the app's own state.
        StandIns.await(() -> app.hasEdge(omar, tiles, "page_like"));

        // The page's tabs, then a message to its owner.
        BrowseChatsTest.settle(app);
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Followers"));
        StandIns.tap(app, "Followers");
        assertTrue(ShellTest.hasText(app.contentLayout2, "Omar"));
        StandIns.tap(app, "Message");
        assertEquals("thread", app.currentTab);
        // Message opens the thread with peerId set to the owner of the page.
        assertEquals(app.findEntityById(tiles).optString("owner"), app.peerId);
    }
}
