/*
 * Has a ChatPeer start a video call to the signed-in member through /api/calls and then end it.
 * The test reloads the user space and waits until the peer's name is known. It then opens the call
 * history from the top menu and finds the call's row by a tag containing the call id. Tapping the
 * button whose content description names the peer must close the dialog and start
 * NativeCallActivity with the peer's id and the call's mode.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The call history, from the main menu, lists a friend's declined call, and Call back
// calls the friend.
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void listsTheCallAndCallsBack() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Salma");
        ChatPeer nabil = ChatPeer.register("Nabil");
        String id = nabil.calls("", new JSONObject().put("op", "start").put("peer", main.currentUserId).put("mode", "video")).getString("id");
        nabil.calls("", new JSONObject().put("op", "end").put("id", id).put("reason", "ended"));
        main.loadUserSpace();
        // The test waits for the peer's profile so that the history row can show the name checked
        // below.
        await(() -> main.findProfile(nabil.id).optString("name").equals("Nabil"));

        ((android.view.ViewGroup) find(main, "top-menu")).getChildAt(0).performClick();
        find(main, "menu-calls").performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("followxa-call-" + id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = dialog.getWindow().getDecorView().findViewWithTag("followxa-call-" + id);
        assertTrue(ShellTest.hasText(row, "Nabil"));
        ArrayList<View> back = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches views by content description rather than by
        // displayed text. If nothing matches, back.get(0) throws.
        row.findViewsWithText(back, "Call back · Nabil", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();

        assertTrue(!dialog.isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeCallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(nabil.id, intent.getStringExtra("peer"));
        assertEquals("video", intent.getStringExtra("mode"));
        BrowseChatsTest.settle(main);
    }
}
