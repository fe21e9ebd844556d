/*
 * A reel needs its video; a member opens another member's reel from the feed, swipes to the
 * next one, which counts a view once played, follows its author and saves it; the "Mine" filter
 * with none of their own shows the empty state.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReelsTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Creates a video entity with videoFormat reel through the community API. The media path is
     * built from the body with spaces turned to dashes, so "Desert dunes" gives
     * /api/media/Desert-dunes. The method answers the new entity's id, and a failing request fails
     * the test through People.call.
     */
    static String reel(String session, String body) throws Exception {
        return People.call(session, "/api/community", new JSONObject().put("op", "create").put("kind", "video").put("body", body)
                .put("media", "/api/media/" + body.replace(' ', '-')).put("mediaType", "video/mp4").put("videoFormat", "reel"))
                .getJSONObject("entity").getString("id");
    }

    /**
     * Reads the backend's current state for this session, not the app's, and finds the entity by
     * id. It answers the views number from the entity's meta, or 0 when either the entity or the
     * field is missing. JSON errors become an AssertionError, so the method can sit inside an
     * await.
     */
    static int views(String session, String id) {
        try {
            org.json.JSONArray entities = People.state(session).getJSONArray("entities");
            for (int i = 0; i < entities.length(); i++) {
                if (entities.getJSONObject(i).getString("id").equals(id)) {
                    return MainActivity.parseMeta(entities.getJSONObject(i)).optInt("views");
                }
            }
            return 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The swipe is two events: a down at y 900 and an up at y 300, 100 ms later. That moves the
     * finger 600 pixels upward with no move events in between.
     */
    static void swipeUp(View stage) {
        long now = SystemClock.uptimeMillis();
        stage.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 900, 0));
        stage.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /**
     * Rail buttons are found by content description inside the reels page; get(0) fails if nothing
     * matches.
     */
    static void tapRail(MainActivity app, String label) {
        ArrayList<View> found = new ArrayList<>();
        app.contentLayout2.findViewWithTag("reels-page").findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void aMemberWatchesFollowsAndSavesReels() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        // The session is read right after Amal signs up, because the next signUp makes Omar the
        // app's session.
        String amalSession = app.apiClient.helper.loadSession();
        People.call(amalSession, "/api/community", new JSONObject().put("op", "profile").put("name", "Amal").put("avatar", "/api/media/amal"));
        String first = reel(amalSession, "Desert dunes");
        String second = reel(amalSession, "City lights");
        // Omar signs up last, so the feed and reels screens below are seen by Omar while both
        // reels belong to Amal.
        String omar = People.signUp(app, "Omar");

        // The create sheet's Reel: without its video the composer stays open.
        StandIns.find(app, "tab-create").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content).findViewWithTag("create-reel").performClick();
        AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
        View form = composer.findViewById(android.R.id.content);
        ((android.widget.EditText) form.findViewWithTag("composer-text")).setText("No video here");
        // With only text and no video, pressing the positive button leaves the composer open with
        // a message in its status line. The dialog is then dismissed by hand before the feed is
        // used.
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Add a video first", ((TextView) form.findViewWithTag("composer-status")).getText().toString());
        assertTrue(composer.isShowing());
        composer.dismiss();

        // The second reel is opened from its feed card; swiping up from it must then bring the
        // first reel on screen.
        StandIns.await(() -> app.contentLayout2.findViewWithTag("post-card-" + second) != null);
        FeedSteps.tapInCard(app, second, "Play video");
        assertEquals("reels", app.currentTab);
        assertNotNull(app.contentLayout2.findViewWithTag("web-reel-video-" + second));
        // The main looper is idled for a second so work the reel page has queued runs before the
        // swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The touch events go to the video view's parent, not to the tagged video view itself.
        swipeUp((View) app.contentLayout2.findViewWithTag("web-reel-video-" + second).getParent());
        assertNotNull(app.contentLayout2.findViewWithTag("web-reel-video-" + first));
        // Three seconds of play count the reel's view.
        app.contentLayout2.findViewWithTag("web-reel-video-" + first).performClick();
        // Four seconds of idling cover the three seconds of play with a second to spare. The view
        // count is then read from the backend until it reaches 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StandIns.await(() -> views(amalSession, first) == 1);

        StandIns.tap(app, "Follow");
        // The follow edge runs from Omar to Amal, and the button's text changes to Following.
        StandIns.await(() -> app.hasEdge(omar, amal, "follow") && ShellTest.hasText(app.contentLayout2, "Following"));
        // Following keeps the first reel on screen, so the rail's Save applies to that reel.
        assertNotNull(app.contentLayout2.findViewWithTag("web-reel-video-" + first));
        tapRail(app, "Save");
        StandIns.await(() -> app.hasEdge(omar, first, "saved"));

        StandIns.tap(app, "Mine");
        // Omar has published no reels, so the Mine filter shows the empty state.
        assertTrue(ShellTest.hasText(app.contentLayout2, "No Reels here yet"));
    }
}
