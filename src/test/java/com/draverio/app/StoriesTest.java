/*
 * A member posts a text story from the feed's Story shortcut; a friend opens it from the
 * stories row, is counted as a viewer and replies (a blank reply is not sent); the owner sees the
 * viewer in the story and the reply in their chat with the friend.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // The app continues with this user's session, as after signing in on it.
    static void switchTo(MainActivity app, String user, String session) throws Exception {
        ((app.ui.WeTalkHelper) app.apiClient.helper).saveSession(session);
        // With the other session stored, loadUserSpace reloads the app as that user, and the wait
        // ends when currentUserId is the given id.
        app.loadUserSpace();
        StandIns.await(() -> user.equals(app.currentUserId));
    }

    static JSONArray messages(String session, String peer) {
        // Reads the chat between the session's user and the peer through People.call; any failure
        // becomes an AssertionError, so the test fails with its cause.
        try {
            return People.call(session, "/api/community?op=messages&peer=" + peer, null).getJSONArray("messages");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFriendViewsAndRepliesToAStory() throws Exception {
        MainActivity app = StandIns.launch();
        String omar = People.signUp(app, "Omar");
        // Each signUp leaves the app signed in as the new account, so its session is read right
        // after it.
        String omarSession = app.apiClient.helper.loadSession();
        String amal = People.signUp(app, "Amal");
        String amalSession = app.apiClient.helper.loadSession();
        // Each account adds the other, so they are friends both ways before the story is posted.
        People.call(amalSession, "/api/community", new JSONObject().put("op", "friend").put("id", omar));
        People.call(omarSession, "/api/community", new JSONObject().put("op", "friend").put("id", amal));

        // The story is posted as the second account, which is still signed in.
        StandIns.tap(app, "Story");
        AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
        View form = composer.findViewById(android.R.id.content);
        ((EditText) form.findViewWithTag("composer-text")).setText("Sunny day");
        // The preview follows the text as it is typed.
        assertEquals("Sunny day", ((TextView) form.findViewWithTag("story-preview")).getText().toString());
        form.findViewWithTag("story-colour-1").performClick();
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The story appears among the entities once the server has answered, and the first one is
        // taken as it.
        StandIns.await(() -> !app.entitiesOf("story").isEmpty());
        JSONObject story = app.entitiesOf("story").get(0);
        String id = story.optString("id");
        // The chosen swatch is kept in the story's meta as its background colour.
        assertEquals("#075A55", MainActivity.parseMeta(story).optString("background"));

        switchTo(app, omar, omarSession);
        StandIns.await(() -> StandIns.find(app, "story-" + id) != null);
        StandIns.find(app, "story-" + id).performClick();
        View viewer = app.dialog2.getWindow().getDecorView();
        assertEquals("Sunny day", ((TextView) viewer.findViewWithTag("story-text")).getText().toString());
        EditText reply = viewer.findViewWithTag("story-reply");
        // A reply of only spaces, sent with the keyboard's send action, must not go out; the
        // single message counted below proves it.
        reply.setText("   ");
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        reply.setText("Lovely colours");
        reply.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The field is cleared once the real reply has been sent.
        StandIns.await(() -> reply.getText().length() == 0);
        JSONArray chat = messages(amalSession, omar);
        assertEquals(1, chat.length());
        assertEquals("Lovely colours", chat.getJSONObject(0).getString("body"));
        // The viewer is closed before the app changes user.
        app.dialog2.dismiss();

        switchTo(app, amal, amalSession);
        StandIns.await(() -> StandIns.find(app, "story-" + id) != null);
        StandIns.find(app, "story-" + id).performClick();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The Viewers control is matched by its content description, which
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION searches as well as text.
        app.dialog2.getWindow().getDecorView().findViewsWithText(found, "Viewers", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AlertDialog viewers = ShadowAlertDialog.getLatestAlertDialog();
        // The viewer list loads in the background and must name the first account.
        StandIns.await(() -> FeedSteps.find(viewers.getWindow().getDecorView(), "Omar") != null);
    }
}
