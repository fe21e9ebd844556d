/*
 * Checks the receiving side of a voice call. A separately registered peer starts an audio call to
 * the app's user and posts an SDP offer through the calls API. The signed-in MainActivity, while
 * polling, launches an activity intent carrying the call id and caller name. NativeCallActivity is
 * built from that intent after audio recording is granted. Its Accept is then confirmed from the
 * caller's side by reading back the call's status and answer.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.VoiceCallTest.poll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A friend's call reaches the open app through its polling loop: the call screen rings with
// Accept and Decline, and Accept answers the caller's offer.
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Clicks the first view whose content description matches the label; an empty match list
     * throws.
     */
    static void press(NativeCallActivity call, String label) {
        ArrayList<View> buttons = new ArrayList<>();
        call.getWindow().getDecorView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
    }

    @Test
    public void ringsAndAnswersTheCall() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Hana");
        ChatPeer karim = ChatPeer.register("Karim");
        // The id returned by start links the offer, the ringing screen and the answer.
        String id = karim.calls("", new JSONObject().put("op", "start").put("peer", main.currentUserId).put("mode", "audio")).getString("id");
        karim.calls("", new JSONObject().put("op", "description").put("id", id)
                .put("sdp", new JSONObject().put("type", "offer").put("sdp", "v=0\r\n")));

        // One-slot array so the polling lambda can keep the intent it found; intents without a
        // call extra are passed over.
        Intent[] started = new Intent[1];
        poll(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null && started[0].hasExtra("call"));
        assertEquals(id, started[0].getStringExtra("call"));
        assertEquals("Karim", started[0].getStringExtra("name"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        NativeCallActivity call = Robolectric.buildActivity(NativeCallActivity.class, started[0]).setup().get();
        poll(() -> call.titleText.getText().toString().equals("Incoming voice call"));

        press(call, "Accept");
        // A failed fetch counts as not answered yet, so polling continues instead of ending the
        // test.
        poll(() -> {
            try {
                return karim.calls("?id=" + id + "&after=0", null).getJSONObject("call").has("answer");
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject answered = karim.calls("?id=" + id + "&after=0", null).getJSONObject("call");
        assertEquals("accepted", answered.getString("status"));
        // The answer is stored as a JSON string, so it is parsed before its SDP type is checked.
        assertEquals("answer", new JSONObject(answered.getString("answer")).getString("type"));
        press(call, "End");
        // End finishes the call screen.
        assertTrue(call.isFinishing());
        BrowseChatsTest.settle(main);
    }
}
