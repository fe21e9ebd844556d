/*
 * Drives a full voice call from the caller's side against the test backend, with a registered peer
 * acting as the friend's phone through its own backend requests. The peer first messages the
 * signed-in user so a conversation exists to open, and the call button in that thread yields the
 * intent that starts the call screen. The test builds the call activity itself, then alternates
 * between polling the screen's status and acting as the callee: reading the ringing call and its
 * offer, accepting, and sending an answer description. Ending the call is checked both on the
 * screen and in the peer's call history.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A voice call from the open conversation: the friend's phone sees it ringing, answers it,
// and the caller hangs up.
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // Runs the main looper with its clock moving on, as the call screen polls every 1.2 s, for a
    // minute at least (as StandIns.await).
    static void poll(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (condition.getAsBoolean()) {
                return;
            }
            // Each pass moves the looper clock 300 ms, so four passes cover one 1.2 s poll of the
            // call screen, and 2400 passes sleep at least 60 s of real time.
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void callsTheFriendWhoAnswersThenHangsUp() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Lina");
        ChatPeer omar = ChatPeer.register("Omar");
        // The peer's message to the signed-in user is what makes a conversation with the peer
        // appear under the messages tab.
        omar.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Call me"));
        main.openTab("messages");
        await(() -> find(main, "conversation-" + omar.id) != null);
        find(main, "conversation-" + omar.id).performClick();
        await(() -> ShellTest.hasText(find(main, "thread-messages"), "Call me"));

        ArrayList<View> buttons = new ArrayList<>();
        // The call button is found by its content description; get(0) throws if no view carries
        // it.
        main.getWindow().getDecorView().findViewsWithText(buttons, "Voice call", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        // The click only records the started intent, so the test builds the call activity from
        // that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(omar.id, intent.getStringExtra("peer"));
        // Granted before the activity is built, so the call screen's setup already has microphone
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NativeCallActivity call = Robolectric.buildActivity(NativeCallActivity.class, intent).setup().get();

        poll(() -> call.statusText.getText().toString().equals("Waiting for the other person to accept…"));
        JSONObject ringing = omar.calls("", null).getJSONObject("call");
        assertEquals("ringing", ringing.getString("status"));
        assertEquals(main.currentUserId, ringing.getString("caller"));
        assertEquals("Lina", ringing.getString("name"));
        // The offer comes back as a JSON string inside the call object, so it is parsed again to
        // read its type.
        String offer = omar.calls("?id=" + ringing.getString("id") + "&after=0", null).getJSONObject("call").getString("offer");
        assertEquals("offer", new JSONObject(offer).getString("type"));

        omar.calls("", new JSONObject().put("op", "accept").put("id", ringing.getString("id")));
        // The answer's SDP is only a minimal "v=0" line; the test checks that it gets set as the
        // remote description.
        omar.calls("", new JSONObject().put("op", "description").put("id", ringing.getString("id"))
                .put("sdp", new JSONObject().put("type", "answer").put("sdp", "v=0\r\n")));
        // Both must hold together: the status line alone would pass before the answer reaches the
        // peer connection.
        poll(() -> call.statusText.getText().toString().equals("Connecting media…")
                && call.peerConnection.remoteDescription != null);

        ArrayList<View> end = new ArrayList<>();
        call.getWindow().getDecorView().findViewsWithText(end, "End", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        end.get(0).performClick();
        // Checked right after the click, with no looper idle, so finishing starts within the click
        // itself.
        assertTrue(call.isFinishing());
        await(() -> {
            try {
                return omar.calls("?history=1", null).getJSONArray("history").getJSONObject(0).getString("status").equals("ended");
            } catch (Exception e) {
                return false;
            }
        });
        BrowseChatsTest.settle(main);
    }
}
