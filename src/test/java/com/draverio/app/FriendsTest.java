package com.draverio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import app.ui.LanguagePickListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// J29: a friend request from a profile, its acceptance, the friends filter, and the removal. A
// friends-only post is shown once the request is accepted, not before.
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
        String amalSession = app.apiClient.helper.loadSession();
        String omar = People.signUp(app, "Omar");

        app.openProfile(amal);
        StandIns.tap(app, "Add friend");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Request sent"));
        assertTrue(People.hasEdge(People.state(amalSession), omar, amal, "friend"));
        String omarSession = app.apiClient.helper.loadSession();
        String dinner = People.call(amalSession, "/api/community", new JSONObject().put("op", "create").put("kind", "post")
                .put("body", "Family dinner on Friday").put("scope", "friends")).getJSONObject("entity").getString("id");
        assertFalse(People.state(omarSession).getJSONArray("entities").toString().contains(dinner));

        People.call(amalSession, "/api/community", new JSONObject().put("op", "friend").put("id", omar).put("action", "accept"));
        assertTrue(People.state(omarSession).getJSONArray("entities").toString().contains(dinner));
        app.loadUserSpace();
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Friends ✓"));

        app.openTab("friends");
        new LanguagePickListener(app, 4).onClick(null, 1);
        assertFalse(ShellTest.hasText(app.contentLayout2, "Amal"));
        new LanguagePickListener(app, 4).onClick(null, 3);
        assertTrue(ShellTest.hasText(app.contentLayout2, "Amal"));

        app.openProfile(amal);
        StandIns.tap(app, "Friends ✓");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Add friend"));
        JSONObject state = People.state(amalSession);
        assertFalse(People.hasEdge(state, omar, amal, "friend"));
        assertFalse(People.hasEdge(state, amal, omar, "friend"));
    }
}
