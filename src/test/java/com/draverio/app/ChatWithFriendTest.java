/*
 * Has a ChatPeer message the signed-in member, then opens the conversation from the messages tab.
 * The message must show in the thread and be marked seen in the peer's own copy. A reply is typed
 * and sent; the send button is enabled only once there is text. The reply must appear, clear the
 * input, and be stored as the second message with the member as sender. Finally, the peer's typing
 * op and a message reload bring "Typing…" into the thread status.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// A conversation opened from the messages tab: the friend's message is read and seen, a reply
// is sent, and the friend's typing shows.
@RunWith(RobolectricTestRunner.class)
public class ChatWithFriendTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Fetches the messages as the peer sees them with the given member, using a GET because the
     * body is null. The test reads index 0 as the peer's message and index 1 as the reply, so the
     * oldest message comes first.
     */
    private static JSONArray thread(ChatPeer peer, String with) throws Exception {
        return peer.community("?op=messages&peer=" + with, null).getJSONArray("messages");
    }

    @Test
    public void readsTheFriendsMessageAndAnswers() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Yasmine");
        ChatPeer adam = ChatPeer.register("Adam");
        adam.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Lunch today?"));

        main.openTab("messages");
        await(() -> find(main, "conversation-" + adam.id) != null);
        find(main, "conversation-" + adam.id).performClick();
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Lunch today?"));
        // Read in the open thread, the message is seen on the friend's side too.
        await(() -> {
            try {
                return thread(adam, main.currentUserId).getJSONObject(0).getInt("seen") == 1;
            } catch (Exception e) {
                return false;
            }
        });

        assertFalse(find(main, "thread-send").isEnabled());
        ((EditText) find(main, "thread-input")).setText("Yes, at one");
        assertTrue(find(main, "thread-send").isEnabled());
        find(main, "thread-send").performClick();
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Yes, at one"));
        assertEquals("", ((EditText) find(main, "thread-input")).getText().toString());
        JSONObject sent = thread(adam, main.currentUserId).getJSONObject(1);
        assertEquals(main.currentUserId, sent.getString("sender"));
        assertEquals("Yes, at one", sent.getString("body"));

        adam.community("", new JSONObject().put("op", "typing").put("id", main.currentUserId));
        // Reloads the messages so that the peer's typing state is fetched.
        main.loadMessages(false, false);
        await(() -> ShellTest.hasText(find(main, "thread-status"), "Typing…"));
        BrowseChatsTest.settle(main);
    }
}
