/*
 * A member reacts to a comment from its reaction strip and takes the reaction back.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentReactionTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void aCommentGetsAndLosesAReaction() throws Exception {
        MainActivity author = FeedSteps.signIn("Mona").get();
        // The author publishes the post and comments on it from her own activity. The comment's id
        // then builds every tag the test looks up.
        String id = FeedSteps.publish(author, "post", "", "Rooftop garden is open").optString("id");
        String commentId = FeedSteps.comment(author, FeedSteps.openComments(author, id), id, "Lovely!").optString("id");
        // A second member opens the same thread, so the reaction comes from someone other than the
        // comment's author.
        MainActivity main = FeedSteps.signIn("Fares").get();
        ViewGroup thread = FeedSteps.openComments(main, id);
        // The strip appears once the comments' reaction summaries have loaded.
        StandIns.await(() -> thread.findViewWithTag("comment-react-toggle-" + commentId) != null);

        // The first tap adds the reaction: the count view appears showing 1 and the toggle turns
        // selected.
        thread.findViewWithTag("comment-react-toggle-" + commentId).performClick();
        StandIns.await(() -> thread.findViewWithTag("comment-react-count-" + commentId) != null);
        assertEquals("1", ((TextView) thread.findViewWithTag("comment-react-count-" + commentId)).getText().toString());
        assertTrue(thread.findViewWithTag("comment-react-toggle-" + commentId).isSelected());

        // The second tap takes the reaction back. The test waits for the selection to clear, then
        // expects the count view to be gone entirely rather than showing 0.
        thread.findViewWithTag("comment-react-toggle-" + commentId).performClick();
        StandIns.await(() -> !thread.findViewWithTag("comment-react-toggle-" + commentId).isSelected());
        assertNull(thread.findViewWithTag("comment-react-count-" + commentId));
    }
}
