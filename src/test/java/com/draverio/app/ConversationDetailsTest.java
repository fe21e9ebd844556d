/*
 * Drives the details menu of a chat thread opened with a second user, registered as a ChatPeer,
 * who first messages the signed-in user. choose taps the thread-details button and clicks a menu
 * entry found by its visible text through findText, a depth-first search of the latest dialog's
 * views. Each effect is then checked in its own way: through a request made with the app's API
 * client, a toast, or the text shown under thread-messages. Each test ends by calling
 * BrowseChatsTest.settle.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The conversation details of an open thread: pin the conversation and report the person;
// search the conversation and show its attachments.
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * The entry is looked up in the most recently shown alert dialog, so the details menu must be
     * that dialog. If no entry has the label, findText returns null and the click throws a
     * NullPointerException.
     */
    private static void choose(MainActivity main, String label) {
        find(main, "thread-details").performClick();
        View root = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        findText(root, label).performClick();
    }

    /**
     * Returns the first match in child order. contentEquals compares the whole text, so a label
     * such as "Report" does not match "Report submitted".
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pinsTheConversationAndReportsThePerson() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Leila");
        ChatPeer nabil = ChatPeer.register("Nabil");
        // Nabil's message creates the thread and gives the user something to report.
        nabil.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Buy cheap followers"));
        MessageActionsTest.openThread(main, nabil);

        choose(main, "Pin conversation");
        // Pinning is checked server side: the poll reads the first thread from chatThreads until
        // it reports pinned. Any exception, such as an empty list or a missing field, counts as
        // not yet.
        await(() -> {
            try {
                return main.apiClient.getJson("/api/community?op=chatThreads", null).getJSONArray("threads").getJSONObject(0).getBoolean("pinned");
            } catch (Exception e) {
                return false;
            }
        });

        choose(main, "Report");
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) report.findViewById(android.R.id.content).findViewWithTag("thread-report-reason")).setText("Spam");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast (null) into the text "null", so the comparison can
        // run before any toast has appeared.
        await(() -> "Report submitted".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        BrowseChatsTest.settle(main);
    }
    // Searches the conversation for a word, then shows its photos and attachments alone.
    @Test
    public void searchesTheConversationAndShowsItsAttachments() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Leila");
        ChatPeer nabil = ChatPeer.register("Nabil");
        nabil.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Dinner on Friday?"));
        // The second message carries a video, so the attachments view has exactly one item that
        // the text search must leave out.
        nabil.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Here is the clip")
                .put("media", "/api/media/clip").put("mediaType", "video/mp4"));
        MessageActionsTest.openThread(main, nabil);
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Here is the clip"));

        choose(main, "Search this conversation");
        // The search entry uses the activity's own search input and makes it visible.
        assertTrue(main.searchInput.isShown());
        main.searchInput.setText("friday");
        // The query is submitted as the keyboard's search action. "friday" is lower case while the
        // message says "Friday", so the test expects the match to ignore case.
        main.searchInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Dinner on Friday?") && !ShellTest.hasText(find(main, "thread-messages"), "Here is the clip"));

        choose(main, "Photos and attachments");
        // The attachments view keeps only the video message and drops the plain text one.
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Here is the clip") && !ShellTest.hasText(find(main, "thread-messages"), "Dinner on Friday?"));
        // The video is shown with the label "▶ Video".
        assertTrue(ShellTest.hasText(find(main, "thread-messages"), "▶ Video"));
        BrowseChatsTest.settle(main);
    }
}
