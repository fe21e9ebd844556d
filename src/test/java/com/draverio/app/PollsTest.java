/*
 * A member creates a poll from the polls tab; a poll needs two to six options. Members vote
 * with the poll's option buttons, one vote each, and may change it.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class PollsTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    static void vote(MainActivity main, String id, int option) throws InterruptedException {
        StandIns.await(() -> main.contentLayout2.findViewWithTag("poll-option-" + id + "-" + option) != null);
        main.contentLayout2.findViewWithTag("poll-option-" + id + "-" + option).performClick();
    }

    static String option(MainActivity main, String id, int option) {
        View view = main.contentLayout2.findViewWithTag("poll-option-" + id + "-" + option);
        return view == null ? "" : ((android.widget.TextView) view).getText().toString();
    }

    @Test
    public void aMemberCreatesAPollAndTwoMembersVote() throws Exception {
        MainActivity main = FeedSteps.signIn("Salma").get();
        main.openTab("polls");
        FeedSteps.tap(main.contentLayout2, "Create poll");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        View root = form.findViewById(android.R.id.content);
        ((EditText) root.findViewWithTag("create-title")).setText("Tea or coffee?");
        EditText options = root.findViewWithTag("create-options");
        options.setText("Tea\n");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One option is not a poll: the form stays open with its error.
        assertTrue(form.isShowing());
        assertNotNull(options.getError());

        options.setText("Tea\n\n Coffee \nJuice");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !main.entitiesOf("poll").isEmpty());
        JSONObject poll = main.entitiesOf("poll").get(0);
        String id = poll.optString("id");
        assertEquals("Tea or coffee?", poll.optString("title"));
        assertEquals("[\"Tea\",\"Coffee\",\"Juice\"]", main.parseMeta(poll).optJSONArray("options").toString());
        StandIns.await(() -> !form.isShowing() && option(main, id, 1).equals("Coffee · 0"));
        // The question is the poll's title and its body too: the card shows it once.
        ArrayList<View> question = new ArrayList<>();
        main.contentLayout2.findViewWithTag("post-card-" + id).findViewsWithText(question, "Tea or coffee?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, question.size());

        vote(main, id, 0);
        StandIns.await(() -> option(main, id, 0).equals("Tea · 1"));
        MainActivity adam = FeedSteps.signIn("Adam").get();
        vote(adam, id, 0);
        StandIns.await(() -> option(adam, id, 0).equals("Tea · 2"));
        // Another option moves the vote: still one per member.
        vote(adam, id, 2);
        StandIns.await(() -> option(adam, id, 0).equals("Tea · 1") && option(adam, id, 2).equals("Juice · 1"));
        assertEquals("Coffee · 0", option(adam, id, 1));
    }
}
