/*
 * A member comments on a post and replies to a comment; the thread shows both.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void aCommentAndAReplyAppearInTheThread() throws Exception {
        MainActivity author = FeedSteps.signIn("Leila").get();
        String id = FeedSteps.publish(author, "post", "", "Who knows a good tailor?").optString("id");
        // Nabil, not the post's author, writes both the comment and the reply, in his own
        // activity.
        MainActivity main = FeedSteps.signIn("Nabil").get();

        ViewGroup comments = FeedSteps.openComments(main, id);
        // With no comment chosen, the draft targets the post itself, and the hint says so. Once
        // Reply is tapped, the hint becomes "Write a reply…".
        assertEquals("Write a kind comment…", ((EditText) comments.findViewWithTag("comment-draft-" + id)).getHint().toString());
        JSONObject first = FeedSteps.comment(main, comments, id, "Try the shop on Rue 4");
        // A top-level comment is stored with an empty parent.
        assertEquals("", first.optString("parent"));
        // The card's counter line picks up the new comment once the state has reloaded.
        StandIns.await(() -> ShellTest.hasText(main.contentLayout2, " · 1 comments"));

        // The thread is drawn again from the reloaded state; Reply targets the comment.
        FeedSteps.openComments(main, id);
        StandIns.await(() -> ShellTest.hasText(FeedSteps.thread(main, id), "Try the shop on Rue 4"));
        comments = FeedSteps.thread(main, id);
        // Reply in the comment's own row makes that comment the target, so the next send stores
        // its id as the reply's parent.
        FeedSteps.tap(comments.findViewWithTag("comment-row-" + first.optString("id")), "Reply");
        assertEquals("Write a reply…", ((EditText) comments.findViewWithTag("comment-draft-" + id)).getHint().toString());
        JSONObject reply = FeedSteps.comment(main, comments, id, "Thanks, I will");
        assertEquals(first.optString("id"), reply.optString("parent"));

        FeedSteps.openComments(main, id);
        // The wait targets the reply's own row in the redrawn thread, not just any text in the
        // thread.
        StandIns.await(() -> ShellTest.hasText(FeedSteps.thread(main, id).findViewWithTag("comment-row-" + reply.optString("id")), "Thanks, I will"));
        // The same button closes the thread.
        FeedSteps.tapInCard(main, id, "Comment");
        // Tapping Comment on an open thread closes it, so no view carries the thread's tag any
        // more.
        assertNull(main.contentLayout2.findViewWithTag("inline-comments-" + id));
    }
}
