/*
 * A contribution to a space is published and listed in it, the offers-or-needs choice filters
 * the list; a community group contributed to space 6 opens as a space, whose membership is its
 * edge.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpacesTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // Publishes a contribution from the space's dialog; answers its id once it is in.
    static String contribute(MainActivity app, int space, String title, String details, String detailsHint) throws InterruptedException {
        app.openTab("spaces");
        // Reset to -1 before the redraw, so a selection left by an earlier call does not carry
        // into it.
        app.selectedIndex2 = -1;
        app.refreshScreen();
        // Space numbers are zero-based tags: space 0 is tag "space-0", and its post body below
        // carries the label "Space 1".
        FeedSteps.tap(app.contentLayout2.findViewWithTag("space-" + space), "Open");
        StandIns.tap(app, "Contribute");
        // The dialog wires its Publish button once it is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        People.field(dialog, "Title").setText(title);
        // The details field's hint differs between spaces, so the caller names it.
        People.field(dialog, detailsHint).setText(details);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the dialog has closed and MarketplaceTest.id finds an id for this title.
        StandIns.await(() -> !dialog.isShowing() && !MarketplaceTest.id(app, title).isEmpty());
        return MarketplaceTest.id(app, title);
    }

    @Test
    public void contributesToASpaceAndOpensItsGroup() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Youssef");
        String post = contribute(app, 0, "Bicycle repairs", "I offer bicycle repairs on Saturdays", "What can you offer and what do you need?");
        StandIns.await(() -> app.contentLayout2.findViewWithTag("post-card-" + post) != null);
        // The published body starts with the space's bracketed label on its own line, followed by
        // the details as typed.
        assertEquals("[WeTalk Space 1]\nI offer bicycle repairs on Saturdays", app.findEntityById(post).optString("body"));
        Spinner filter = (Spinner) People.find(app.contentLayout2, v -> v instanceof Spinner);
        // Spinner position 2 removes the card from the list, and position 1 brings it back.
        filter.setSelection(2);
        StandIns.await(() -> app.contentLayout2.findViewWithTag("post-card-" + post) == null);
        filter.setSelection(1);
        StandIns.await(() -> app.contentLayout2.findViewWithTag("post-card-" + post) != null);

        // Index 5 is the sixth space, where a contribution becomes a community group.
        String group = contribute(app, 5, "Garden swap", "Seeds and cuttings", "Contribution details");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Garden swap"));
        StandIns.tap(app, "Open group");
        assertEquals("space", app.currentTab);
        assertEquals(group, app.spaceId);
        StandIns.tap(app, "Member ✓");
        // Tapping "Member ✓" leaves the group; the wait ends once the member edge is gone and the
        // button reads "Join".
        StandIns.await(() -> !app.hasEdge(app.currentUserId, group, "member") && ShellTest.hasText(app.contentLayout2, "Join"));
        assertFalse(app.hasEdge(app.currentUserId, group, "member"));
    }
}
