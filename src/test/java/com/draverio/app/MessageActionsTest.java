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

// J36: the long-press options of one message: reply to it and copy its text; a friend's message
// offers no edit or unsend.
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // Opens the thread with the peer once the peer's first message shows; answers its id.
    static String openThread(MainActivity main, ChatPeer peer) throws Exception {
        String id = peer.community("?op=messages&peer=" + main.currentUserId, null).getJSONArray("messages").getJSONObject(0).getString("id");
        main.peerId = peer.id;
        main.openTab("thread");
        await(() -> find(main, "message-" + id) != null);
        return id;
    }

    private static List<String> longPress(MainActivity main, String messageId) {
        find(main, "message-" + messageId).performLongClick();
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(items.getItem(i).toString());
        }
        return labels;
    }

    private static void choose(List<String> labels, String label) {
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.getListView().performItemClick(null, labels.indexOf(label), 0);
    }

    @Test
    public void repliesToAMessageAndCopiesItsText() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Salma");
        ChatPeer karim = ChatPeer.register("Karim");
        karim.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Did you get the tickets?"));
        String asked = openThread(main, karim);

        List<String> labels = longPress(main, asked);
        assertEquals(Arrays.asList("React", "Reply", "Copy text", "Remove for me"), labels);
        choose(labels, "Copy text");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Did you get the tickets?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(longPress(main, asked), "Reply");
        assertTrue(ShellTest.hasText(find(main, "thread-room"), "Replying to: Did you get the tickets?  ✕"));
        ((EditText) find(main, "thread-input")).setText("Yes, two of them");
        find(main, "thread-send").performClick();
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "↪ Did you get the tickets?"));
        JSONArray thread = karim.community("?op=messages&peer=" + main.currentUserId, null).getJSONArray("messages");
        assertEquals(asked, thread.getJSONObject(1).getString("reply_to"));
        assertTrue(find(main, "thread-reply").getVisibility() != android.view.View.VISIBLE);

        // The user's own message can also be edited and unsent.
        String mine = thread.getJSONObject(1).getString("id");
        assertEquals(Arrays.asList("React", "Reply", "Copy text", "Edit", "Unsend for everyone", "Remove for me"), longPress(main, mine));
        BrowseChatsTest.settle(main);
    }
}
