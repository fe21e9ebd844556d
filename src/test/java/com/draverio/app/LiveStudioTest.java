/*
 * Follows both ways into the live studio from a signed-in account. One is the feed's Live shortcut
 * in the tools grid, counted as ready only at full opacity. The other is the live tab's Go live
 * button, whose launched intent is used to build NativeLiveActivity. The studio is then checked in
 * order: the ready status and buttons, the audience options from the account check, Preview with
 * camera and audio granted, and Stop restoring the buttons. No camera frames arrive, so only the
 * status and button states are checked.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The feed's Live shortcut (once the live service says it is available) and the live tab's
// "Go live" open the live studio, which checks the live service and the account, then
// Preview turns to the camera (a device, which gives no frames here) and Stop gives the form back.
@RunWith(RobolectricTestRunner.class)
public class LiveStudioTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void opensTheStudioAndPreviews() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Rami");
        main.openTab("feed");
        java.util.ArrayList<android.view.View> shortcut = new java.util.ArrayList<>();
        // The list is cleared each round so that a view found before a rebuild is not kept; a
        // shortcut below full alpha does not count.
        await(() -> {
            shortcut.clear();
            android.view.View tools = StandIns.find(main, "composer-tools-grid");
            if (tools != null) {
                tools.findViewsWithText(shortcut, "Live", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            }
            return !shortcut.isEmpty() && shortcut.get(0).getAlpha() == 1f;
        });
        shortcut.get(0).performClick();
        // The shortcut's started activity carries an empty id extra.
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        main.openTab("live");
        await(() -> ShellTest.hasText(main.getWindow().getDecorView(), "No live broadcasts right now"));
        java.util.ArrayList<android.view.View> go = new java.util.ArrayList<>();
        // Go live is looked up by text or content description across the whole window.
        main.getWindow().getDecorView().findViewsWithText(go, "Go live", android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        go.get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeLiveActivity.class.getName(), intent.getComponent().getClassName());

        NativeLiveActivity studio = Robolectric.buildActivity(NativeLiveActivity.class, intent).setup().get();
        await(() -> studio.statusLabel.getText().toString().equals("Ready. Press Preview to enable the camera"));
        // Before preview, Preview is enabled and Publish is not.
        assertTrue(studio.previewButton.isEnabled());
        assertFalse(studio.publishButton.isEnabled());
        // The account check gives the audience options.
        await(() -> studio.advancedLayout.getChildCount() == 1);
        // After the account check, the studio's languageCode holds the signed-in user's id.
        assertEquals(main.currentUserId, studio.languageCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        studio.previewButton.performClick();
        // The status changes as soon as Preview is clicked, and Preview stays disabled while the
        // camera opens.
        assertEquals("Opening camera…", studio.statusLabel.getText().toString());
        assertFalse(studio.previewButton.isEnabled());
        studio.stopButton.performClick();
        // Stop enables Preview again and disables itself.
        await(() -> studio.previewButton.isEnabled());
        assertFalse(studio.stopButton.isEnabled());
        BrowseChatsTest.settle(main);
    }
}
