/*
 * Exercises the long-press menu of single messages in a chat thread, with a ChatPeer acting as the
 * other side through its community calls. openThread reads the peer's first message id from the
 * backend, sets main.peerId to the peer, opens the thread tab and waits for that message's view.
 * longPress performs the long click and reads the labels from the latest AlertDialog's list, and
 * choose clicks one of them by its position in that label list. Each test checks results both on
 * screen and in the thread as the peer fetches it, where index 0 is the peer's message and index 1
 * the user's reply.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The long-press options of one message: reply to it and copy its text; a friend's message
// offers no edit or unsend; the user's own is edited and unsent, and one is removed for the user.
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // Opens the thread with the peer once the peer's first message shows; answers its id.
    static String openThread(MainActivity main, ChatPeer peer) throws Exception {
        // The id comes from the first message in the peer's view of the thread, so the peer must
        // have sent one first; an empty array makes getJSONObject(0) throw.
        String id = peer.community("?op=messages&peer=" + main.currentUserId, null).getJSONArray("messages").getJSONObject(0).getString("id");
        // peerId is set before the tab opens so the thread tab opened next is the one with this
        // peer.
        main.peerId = peer.id;
        main.openTab("thread");
        // Returns only once a view named "message-" plus the id exists, so callers can long-press
        // it straight away.
        await(() -> find(main, "message-" + id) != null);
        return id;
    }

    // The thread between the peer and the user as the peer sees it, oldest first.
    private static JSONArray thread(ChatPeer peer, MainActivity main) throws Exception {
        return peer.community("?op=messages&peer=" + main.currentUserId, null).getJSONArray("messages");
    }

    /**
     * The labels are read with toString in the dialog's list order, so the asserted lists check
     * order as well as content.
     */
    private static List<String> longPress(MainActivity main, String messageId) {
        find(main, "message-" + messageId).performLongClick();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(items.getItem(i).toString());
        }
        return labels;
    }

    /**
     * Clicks the position of label in labels, which must be the list read from the dialog now
     * showing. indexOf gives -1 for a missing label, and that -1 is then passed to the click.
     */
    private static void choose(List<String> labels, String label) {
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getListView().performItemClick(null, labels.indexOf(label), 0);
    }

    @Test
    public void repliesToAMessageAndCopiesItsText() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Salma");
        ChatPeer karim = ChatPeer.register("Karim");
        // The peer sends this message addressed to the user through "id", so it is the first
        // message of the thread.
        karim.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Did you get the tickets?"));
        String asked = openThread(main, karim);

        List<String> labels = longPress(main, asked);
        // A friend's message gets four options, with no Edit or Unsend for everyone.
        assertEquals(Arrays.asList("React", "Reply", "Copy text", "Remove for me"), labels);
        choose(labels, "Copy text");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Did you get the tickets?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each choice needs a fresh long press, because choose acts on the latest dialog and the
        // Copy text pick used the previous one.
        choose(longPress(main, asked), "Reply");
        // The reply banner text is matched exactly, including the two spaces before the close
        // mark.
        assertTrue(ShellTest.hasText(find(main, "thread-room"), "Replying to: Did you get the tickets?  ✕"));
        ((EditText) find(main, "thread-input")).setText("Yes, two of them");
        find(main, "thread-send").performClick();
        // The sent reply shows the quoted text after "↪".
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "↪ Did you get the tickets?"));
        JSONArray thread = karim.community("?op=messages&peer=" + main.currentUserId, null).getJSONArray("messages");
        // Index 1 is the user's reply, sent after the peer's message, and its reply_to holds the
        // id of the message replied to.
        assertEquals(asked, thread.getJSONObject(1).getString("reply_to"));
        // Once the reply is sent, the reply banner is no longer visible.
        assertTrue(find(main, "thread-reply").getVisibility() != android.view.View.VISIBLE);

        // The user's own message can also be edited and unsent.
        String mine = thread.getJSONObject(1).getString("id");
        assertEquals(Arrays.asList("React", "Reply", "Copy text", "Edit", "Unsend for everyone", "Remove for me"), longPress(main, mine));
        BrowseChatsTest.settle(main);
    }

    // Edits the user's own message, unsends it for both, and removes the friend's one for the
    // user alone, then takes that back with Undo.
    @Test
    public void editsUnsendsAndRemovesForMe() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Salma");
        ChatPeer karim = ChatPeer.register("Karim");
        karim.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Lunch at noon?"));
        String asked = openThread(main, karim);
        ((EditText) find(main, "thread-input")).setText("Sure, see you");
        find(main, "thread-send").performClick();
        // The send shows on screen before the reply is read back from the peer's view.
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Sure, see you"));
        String mine = thread(karim, main).getJSONObject(1).getString("id");

        choose(longPress(main, mine), "Edit");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(android.R.id.content).findViewWithTag("message-edit-input")).setText("Sure, at one");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the dialog has closed and the message view shows the new text followed by "
        // · edited".
        await(() -> !edit.isShowing() && ShellTest.hasText(find(main, "message-" + mine), "Sure, at one · edited"));
        assertEquals("Sure, at one", thread(karim, main).getJSONObject(1).getString("body"));

        choose(longPress(main, mine), "Unsend for everyone");
        // Unsending asks for confirmation, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShellTest.hasText(find(main, "message-" + mine), "Message removed"));
        // The unsent message stays in the peer's thread at index 1, with deleted set to 1.
        assertEquals(1, thread(karim, main).getJSONObject(1).getInt("deleted"));

        // asked is the friend's message, which can only be removed for the user.
        choose(longPress(main, asked), "Remove for me");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removal shows a notice and takes the message's view away.
        await(() -> find(main, "message-removed-notice") != null && find(main, "message-" + asked) == null);
        // After main.loadMessages runs and uiActive turns false, the removed message must still be
        // absent.
        main.loadMessages(false, false);
        await(() -> !main.uiActive);
        assertTrue(find(main, "message-" + asked) == null);
        // Undo in the notice brings the message back.
        StandIns.tap(main, "Undo");
        await(() -> find(main, "message-" + asked) != null && ShellTest.hasText(find(main, "message-" + asked), "Lunch at noon?"));
        // The peer's copy was never changed: index 0 still holds the original body.
        assertEquals("Lunch at noon?", thread(karim, main).getJSONObject(0).getString("body"));
        BrowseChatsTest.settle(main);
    }
}
