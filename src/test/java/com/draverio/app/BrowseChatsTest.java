/*
 * Covers chat browsing for a member signed in on a MainActivity, who receives a message from a
 * ChatPeer registered separately. The test reaches the conversation either through the messages
 * tab or through the top bar's chat preview, and finds rows by tags built from the peer's id. Each
 * test ends with settle so that no in-flight request touches the next test.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The conversation list of the messages tab (unread count, pin) and the top bar's chat preview.
@RunWith(RobolectricTestRunner.class)
public class BrowseChatsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Builds MainActivity with the "en" language extra, so the English texts below can match. The
     * helper signs up a fresh email, loads the user space, and waits until currentUserId is filled
     * in. Other test classes reuse it.
     */
    static MainActivity signedIn(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("language", "en")).setup().get();
        main.appState.send(StandIns.newEmail(), "secret-1", name, "", true, "en");
        main.loadUserSpace();
        await(() -> !main.currentUserId.isEmpty());
        return main;
    }

    // Lets the app's requests still running end here: their results must not reach the next test.
    static void settle(MainActivity main) throws InterruptedException {
        // The helper waits until no executor task is running or queued and the uiActive flag is
        // off.
        await(() -> ((ThreadPoolExecutor) main.executor).getActiveCount() == 0 && ((ThreadPoolExecutor) main.executor).getQueue().isEmpty()
                && !main.uiActive);
    }

    @Test
    public void listsTheConversationWithItsUnreadCountAndPinsIt() throws Exception {
        MainActivity main = signedIn("Rania");
        ChatPeer samir = ChatPeer.register("Samir");
        samir.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Are you coming?"));

        main.openTab("messages");
        await(() -> find(main, "conversation-" + samir.id) != null);
        ViewGroup row = (ViewGroup) find(main, "conversation-" + samir.id);
        assertTrue(ShellTest.hasText(row, "Samir"));
        assertTrue(ShellTest.hasText(row, "Are you coming?"));
        // "1" is the unread count badge for the single message the peer sent.
        assertTrue(ShellTest.hasText(row, "1"));

        row.performLongClick();
        // Position 0 of the row's long-press dialog pins the chat. The pin is checked first on the
        // server's thread list, where any exception while the reply is not ready counts as "not
        // yet" and is retried, and then in the app's own chat flags.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        await(() -> {
            try {
                return main.apiClient.getJson("/api/community?op=chatThreads", null).getJSONArray("threads")
                        .getJSONObject(0).getBoolean("pinned");
            } catch (Exception e) {
                return false;
            }
        });
        await(() -> main.isChatFlagEnabled(samir.id, "pin"));
        settle(main);
    }

    @Test
    public void thePreviewOpensTheChatInADock() throws Exception {
        MainActivity main = signedIn("Hind");
        ChatPeer omar = ChatPeer.register("Omar");
        omar.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Hello from Omar"));

        ((ViewGroup) find(main, "top-chats")).getChildAt(0).performClick();
        await(() -> find(main, "message-preview-row-" + omar.id) != null);
        find(main, "message-preview-row-" + omar.id).performClick();
        await(() -> find(main, "web-chat-dock") != null && ShellTest.hasText(find(main, "thread-messages"), "Hello from Omar"));
        assertEquals("thread", main.currentTab);
        assertEquals(omar.id, main.peerId);
        // The chat opens docked, meaning the thread-room view is a direct child of the dock.
        assertTrue(((ViewGroup) find(main, "web-chat-dock")).indexOfChild(find(main, "thread-room")) >= 0);
        settle(main);
    }
}
