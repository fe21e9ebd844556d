/*
 * The author of a comment edits and deletes it from its options; another member hides a
 * comment for themselves and reports one.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The author's test reuses one signed-in member across edit and delete. The second test signs in
 * the author, then another member who acts on the author's comments. Comment state is read from
 * the app's own comments array, and what is shown is read from the open thread view.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentOptionsTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Taps the comment's options button inside the given view, then calls the popup's registered
     * listener with the item at the given position, as a tap on it would. For the author, position
     * 0 edits and 1 deletes. For anyone else, 0 hides and 1 reports.
     */
    static void choose(ViewGroup comments, String commentId, int item) {
        comments.findViewWithTag("comment-options-" + commentId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    /**
     * Does a linear search of the app's comments array by id. When the id is missing it returns an
     * empty object, so optString and optInt give "" or 0 instead of throwing, and the awaits keep
     * polling.
     */
    static JSONObject stored(MainActivity main, String commentId) {
        for (int i = 0; i < main.getArray("comments").length(); i++) {
            if (main.getArray("comments").optJSONObject(i).optString("id").equals(commentId)) {
                return main.getArray("comments").optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    @Test
    public void theAuthorEditsThenDeletesTheirComment() throws Exception {
        MainActivity main = FeedSteps.signIn("Imane").get();
        String id = FeedSteps.publish(main, "post", "", "Lost keys near the park").optString("id");
        ViewGroup comments = FeedSteps.openComments(main, id);
        String commentId = FeedSteps.comment(main, comments, id, "Blue keychain").optString("id");
        ViewGroup thread = FeedSteps.openComments(main, id);

        choose(thread, commentId, 0);
        ((EditText) thread.findViewWithTag("comment-edit-" + commentId)).setText("Blue keychain with a bell");
        thread.findViewWithTag("comment-edit-save-" + commentId).performClick();
        StandIns.await(() -> stored(main, commentId).optString("body").equals("Blue keychain with a bell"));
        // The stored comment carries an edited flag of 1 once the edit is saved.
        assertEquals(1, stored(main, commentId).optInt("edited"));
        // The screen is drawn again from the reloaded state; the open thread is drawn with it.
        StandIns.await(() -> ShellTest.hasText(FeedSteps.thread(main, id), "Edited"));

        // The comments view is opened again before deleting, because the earlier view was replaced
        // when the screen was redrawn.
        choose(FeedSteps.openComments(main, id), commentId, 1);
        FeedSteps.thread(main, id).findViewWithTag("comment-delete-confirm-" + commentId).performClick();
        StandIns.await(() -> stored(main, commentId).optInt("deleted") == 1);
        StandIns.await(() -> ShellTest.hasText(FeedSteps.thread(main, id), "This comment was deleted"));
    }

    @Test
    public void anotherMemberHidesAndReportsComments() throws Exception {
        MainActivity author = FeedSteps.signIn("Sara").get();
        String id = FeedSteps.publish(author, "post", "", "Concert tonight").optString("id");
        ViewGroup authorComments = FeedSteps.openComments(author, id);
        String rude = FeedSteps.comment(author, authorComments, id, "Buy cheap followers here").optString("id");
        String plain = FeedSteps.comment(author, FeedSteps.openComments(author, id), id, "Doors open at 8").optString("id");
        // A second member signs in on a new activity after the author has posted both comments.
        MainActivity main = FeedSteps.signIn("Ali").get();
        ViewGroup thread = FeedSteps.openComments(main, id);

        // For a non-author, position 1 opens the report form, and its send button submits it.
        choose(thread, rude, 1);
        thread.findViewWithTag("comment-report-send-" + rude).performClick();
        StandIns.await(() -> ShellTest.hasText(FeedSteps.thread(main, id), "Report sent to the moderation team"));

        choose(FeedSteps.thread(main, id), plain, 0);
        // The hidden flag is set in this member's own state. The comment stays in the thread and
        // shows as hidden there.
        StandIns.await(() -> stored(main, plain).optInt("hidden") == 1);
        StandIns.await(() -> ShellTest.hasText(FeedSteps.thread(main, id), "You hid this comment"));
    }
}
