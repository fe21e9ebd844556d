/*
 * "See translation" shows a comment, or a post, in the app's language; a second tap shows the
 * original.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void aCommentIsTranslatedAndBack() throws Exception {
        MainActivity main = FeedSteps.signIn("Chloe").get();
        String id = FeedSteps.publish(main, "post", "", "Moving out next week").optString("id");
        // The comment is written in French, so its translation differs from it.
        String commentId = FeedSteps.comment(main, FeedSteps.openComments(main, id), id, "Merci ami").optString("id");
        // The thread is opened again, so the row and text looked up below are those now drawn.
        ViewGroup thread = FeedSteps.openComments(main, id);
        TextView body = thread.findViewWithTag("comment-text-" + commentId);
        View row = thread.findViewWithTag("comment-row-" + commentId);

        FeedSteps.tap(row, "See translation");
        // The translation arrives in the background, so the result of the first tap is waited for.
        StandIns.await(() -> body.getText().toString().equals("Thanks friend"));
        FeedSteps.tap(row, "See translation");
        // The second tap is checked at once, without waiting, and shows the original.
        assertEquals("Merci ami", body.getText().toString());

        // The same two taps on a post's card translate its text and then show it back.
        String postId = FeedSteps.publish(main, "post", "", "Bonjour ami").optString("id");
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + postId) != null);
        View card = main.contentLayout2.findViewWithTag("post-card-" + postId);
        TextView text = card.findViewWithTag("post-text-" + postId);
        FeedSteps.tap(card, "See translation");
        StandIns.await(() -> text.getText().toString().equals("Hello friend"));
        FeedSteps.tap(card, "See translation");
        assertEquals("Bonjour ami", text.getText().toString());
    }
}
