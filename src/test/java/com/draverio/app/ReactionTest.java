/*
 * A member likes a post with its Like button, changes the reaction in the picker (a long press
 * on Like), sees who reacted, and takes it back.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReactionTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    static void tapInCard(MainActivity main, String id, String label) {
        ArrayList<View> found = new ArrayList<>();
        main.contentLayout2.findViewWithTag("post-card-" + id).findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    @Test
    public void aMemberReactsToAPostAndTakesItBack() throws Exception {
        MainActivity author = FeedSteps.signIn("Hind").get();
        JSONObject post = FeedSteps.publish(author, "post", "", "New mural on Rue 9");
        String id = post.optString("id");
        MainActivity main = FeedSteps.signIn("Adam").get();
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + id) != null);

        tapInCard(main, id, "Like");
        StandIns.await(() -> main.findReaction(id).equals("like"));
        assertTrue(ShellTest.hasText(main.contentLayout2, "1 reactions"));

        ArrayList<View> like = new ArrayList<>();
        main.contentLayout2.findViewWithTag("post-card-" + id).findViewsWithText(like, "Like", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        like.get(0).performLongClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getWindow().getDecorView().findViewWithTag("reaction-love").performClick();
        StandIns.await(() -> main.findReaction(id).equals("love"));
        assertEquals(1, main.countReactions(id));

        // The reaction count lists who reacted, with each one's reaction.
        StandIns.await(() -> main.contentLayout2.findViewWithTag("reaction-count-" + id) != null);
        main.contentLayout2.findViewWithTag("reaction-count-" + id).performClick();
        AlertDialog people = ShadowAlertDialog.getLatestAlertDialog();
        StandIns.await(() -> ShellTest.hasText(people.getWindow().getDecorView(), "Adam · Love"));

        // The button now shows the reaction; tapping it sends it again, which takes it back.
        tapInCard(main, id, "Love");
        StandIns.await(() -> main.findReaction(id).isEmpty());
        assertEquals(0, main.countReactions(id));
    }
}
