/*
 * The author edits and deletes a post from its options; another member saves it, hides
 * it from their feed and reports it.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest {
    /**
     * StandIns.start runs before every test, so each test finds the backends running before anyone
     * signs in.
     */
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // Opens the post's options and picks the item with this label.
    static void choose(MainActivity main, String id, String label) {
        // The card must already be rendered. findViewWithTag answers null for a post that is not
        // on screen, and the next call would then throw NullPointerException.
        View card = main.contentLayout2.findViewWithTag("post-card-" + id);
        ArrayList<View> found = new ArrayList<>();
        // The options button is found by its content description, not its text. get(0) throws
        // IndexOutOfBoundsException if the card has no view described as Options.
        card.findViewsWithText(found, "Options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // The click must show the options list at once, because the latest dialog is read straight
        // afterwards with no wait.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(options).getItems();
        // Items are compared by exact label, and the first equal item is clicked. If no item
        // matches, the loop finishes and the test fails.
        for (int i = 0; i < items.length; i++) {
            if (label.contentEquals(items[i])) {
                shadowOf(options).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void theAuthorEditsThenDeletesTheirPost() throws Exception {
        MainActivity main = FeedSteps.signIn("Karim").get();
        // publish answers the created entity; its id ties each later card tag and findPost lookup
        // to this post.
        String id = FeedSteps.publish(main, "post", "", "Fresh bread at the corner").optString("id");

        choose(main, id, "Edit post");
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editor.findViewById(android.R.id.content).findViewWithTag("post-edit-input")).setText("Fresh bread until noon");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting on findPost confirms the app state holds the new body before the test checks
        // that the editor closed and the card shows the new text.
        StandIns.await(() -> main.findPost(id).optString("body").equals("Fresh bread until noon"));
        assertFalse(editor.isShowing());
        StandIns.await(() -> ShellTest.hasText(main.contentLayout2, "Fresh bread until noon"));

        choose(main, id, "Delete post");
        // Delete post brings up a confirming dialog, and its positive button is pressed here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The post stays in the app state, marked with deleted set to 1, while its card leaves the
        // feed.
        StandIns.await(() -> main.findPost(id).optInt("deleted") == 1);
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + id) == null);
    }

    @Test
    public void anotherMemberHidesAndReportsAPost() throws Exception {
        MainActivity author = FeedSteps.signIn("Rania").get();
        String id = FeedSteps.publish(author, "post", "", "Selling my old bike").optString("id");
        MainActivity main = FeedSteps.signIn("Youssef").get();
        // Youssef's feed must show Rania's card before choose can find its options button.
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + id) != null);

        choose(main, id, "Report post");
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(android.R.id.content).findViewWithTag("report-reason")).setText("This is a scam");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The report is confirmed only through the toast text.
        StandIns.await(() -> "Report submitted".equals(ShadowToast.getTextOfLatestToast()));

        choose(main, id, "Save post");
        // Saving and hiding are each checked as an edge from the current user to the post, of kind
        // saved and then feed_hide.
        StandIns.await(() -> main.hasEdge(main.currentUserId, id, "saved"));

        choose(main, id, "Hide post");
        StandIns.await(() -> main.hasEdge(main.currentUserId, id, "feed_hide"));
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + id) == null);
        assertNotNull(main.findPost(id).optString("id"));
    }
}
