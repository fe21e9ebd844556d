/*
 * The top bar's search finds content by its text and opens what the user taps.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @Test
    public void aSearchedPostOpensFromItsResult() throws Exception {
        MainActivity main = FeedSteps.signIn("Omar").get();
        // Two posts are published so the results can show the matching one without the other.
        JSONObject post = FeedSteps.publish(main, "post", "", "Harbour lights tonight");
        FeedSteps.publish(main, "post", "", "Quiet morning");

        ((ViewGroup) StandIns.find(main, "top-search")).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View root = dialog.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("search-input")).setText("harbour");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        ViewGroup results = root.findViewWithTag("search-results");
        // The reply lands on the People tab, where nobody matches; the Posts tab lists the post.
        StandIns.await(() -> ShellTest.hasText(results, "No matching results"));
        FeedSteps.tap(root, "Posts");
        assertTrue(ShellTest.hasText(results, "Harbour lights tonight"));
        assertFalse(ShellTest.hasText(results, "Quiet morning"));

        // Tapping a result closes the dialog and opens the post tab, which shows the post's text
        // without the feed composer.
        results.findViewWithTag("search-result-" + post.optString("id")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("post", main.currentTab);
        assertTrue(ShellTest.hasText(main.contentLayout2, "Harbour lights tonight"));
        assertNull(main.contentLayout2.findViewWithTag("feed-composer"));
    }
}
