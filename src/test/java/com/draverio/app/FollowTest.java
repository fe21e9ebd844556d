/*
 * Amal signs up and creates a page through a direct API call with her session. Omar then signs up
 * in the same activity and follows that page from the pages tab. Each follow edge is checked both
 * in Omar's app state and in the state fetched with Amal's session. The reel-follow action
 * toggles, so sending it twice follows Amal and then unfollows her.
 */
package com.draverio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Following a page from the pages directory and a person from a reel, and unfollowing.
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void followsAndUnfollowsPagesAndPeople() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        // Amal's session is saved right after her sign-up, since the next signUp in this activity
        // replaces it.
        String amalSession = app.apiClient.helper.loadSession();
        String page = People.call(amalSession, "/api/pages", new JSONObject().put("op", "create").put("id", "")
                .put("title", "Fes Ceramics").put("category", "Crafts")).getJSONObject("page").getString("id");
        String omar = People.signUp(app, "Omar");

        app.openTab("pages");
        StandIns.await(() -> StandIns.find(app, "page-" + page) != null);
        // The tap goes to the first view reading "Follow", which here is on the only page created.
        StandIns.tap(app, "Follow");
        StandIns.await(() -> StandIns.find(app, "page-" + page) != null && ShellTest.hasText(app.contentLayout2, "Following ✓"));
        // The follow is visible in the state fetched with Amal's session, not just in Omar's
        // activity.
        assertTrue(People.hasEdge(People.state(amalSession), omar, page, "follow"));

        app.handleAction("reel-follow", new JSONObject().put("id", amal));
        StandIns.await(() -> app.hasEdge(omar, amal, "follow"));
        app.handleAction("reel-follow", new JSONObject().put("id", amal));
        StandIns.await(() -> !app.hasEdge(omar, amal, "follow"));
        assertFalse(People.hasEdge(People.state(amalSession), omar, amal, "follow"));
    }
}
