/*
 * Signs two members up in one app, leaving the second as the current user. The test opens the
 * first member's profile, blocks them from the profile menu, then unblocks them with the profile's
 * Unblock button. The block edge is checked both in the app's own state and in the blocked
 * member's state, read with that member's saved session.
 */
package com.draverio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// "Block / unblock" in a profile's menu blocks the member, and the profile's Unblock unblocks
// them; only the blocker sees the block.
@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void blocksAndUnblocksAMember() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        // The session is read between the two sign-ups, so it is the first member's, and it stays
        // usable for reading that member's state later.
        String amalSession = app.apiClient.helper.loadSession();
        String omar = People.signUp(app, "Omar");
        app.openProfile(amal);

        StandIns.find(app, "profile-menu").performClick();
        // Position 3 of the profile menu's list is the block entry. Its confirmation dialog is
        // accepted with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> app.hasEdge(omar, amal, "block"));
        // The blocked member's own state must not contain the edge, because only the blocker sees
        // it.
        assertFalse(People.hasEdge(People.state(amalSession), omar, amal, "block"));

        // The profile of a blocked member offers Unblock.
        StandIns.await(() -> FeedSteps.find(app.contentLayout2, "Unblock") != null);
        StandIns.tap(app, "Unblock");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !app.hasEdge(omar, amal, "block"));
        // After unblocking, the app still has a signed-in user with a uid.
        assertTrue(app.currentUser.has("uid"));
    }
}
