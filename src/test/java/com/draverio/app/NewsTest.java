/*
 * Covers the news feature from a member's side and from the owner's side, against the backend that
 * StandIns.start brings up. items queries /api/news in admin mode with an empty search for a given
 * state. item scans that list for an exact title and turns any failure into an AssertionError, so
 * it can run inside await conditions. The member test refreshes the sources as owner, checks that
 * the member's own refresh gets status 403, then reads, searches and opens an item's source link.
 * The owner test creates a draft, then edits, publishes and hides it from the admin screen,
 * enables the third source and refreshes, checking states through the API after each step.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// A member reads the published news; the owner writes, publishes and hides news, refreshes the
// sources and manages one.
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * state goes straight into the query string, and the items array of the reply is returned.
     */
    static JSONArray items(String session, String state) throws Exception {
        return People.call(session, "/api/news?admin=1&q=&state=" + state, null).getJSONArray("items");
    }

    /**
     * Returns the first item whose title equals title exactly, or null when none matches; checked
     * exceptions become AssertionError so callers need not handle them.
     */
    static JSONObject item(String session, String title) {
        try {
            JSONArray all = items(session, "");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("title").equals(title)) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aMemberReadsSearchesAndOpensTheNews() throws Exception {
        MainActivity app = StandIns.launch();
        People.owner(app);
        // The refresh runs as the owner first, so the feed has items before the member signs up.
        People.call(app.apiClient.helper.loadSession(), "/api/news", new JSONObject().put("op", "refresh"));
        People.signUp(app, "Yassine Amrani");
        // After signUp, loadSession holds the member's session, so the same refresh is now refused
        // with status 403.
        assertEquals(403, People.call(app.apiClient.helper.loadSession(), "/api/news", new JSONObject().put("op", "refresh")).getInt("status"));

        app.openTab("news");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Rabat opens a new tram line"));
        assertTrue(ShellTest.hasText(app.contentLayout2, "National team names its squad"));
        // Alyaoum 24 does not publish automatically: its item waits as a draft.
        assertFalse(ShellTest.hasText(app.contentLayout2, "Film festival announces its jury"));
        StandIns.field(app, "Search news").setText("squad");
        // The search waits 280 ms after the last keystroke.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The tram item dropping out shows the "squad" filter has been applied.
        StandIns.await(() -> !ShellTest.hasText(app.contentLayout2, "Rabat opens a new tram line"));
        StandIns.tap(app, "Read source");
        // Read source starts an activity whose data is the item's source link.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://www.hespress.com/stand-in/squad", opened.getDataString());
    }

    @Test
    public void theOwnerManagesNewsAndSources() throws Exception {
        MainActivity app = StandIns.launch();
        People.owner(app);
        String owner = app.apiClient.helper.loadSession();
        app.openTab("admin");
        StandIns.tap(app, "News");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Create news item"));
        StandIns.tap(app, "Create news item");
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        People.field(editor, "Title").setText("New youth centre opens");
        // The editor is given a published date, yet the new item still starts in the draft state.
        People.field(editor, "Published").setText("2026-12-01");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> item(owner, "New youth centre opens") != null);
        // The admin list is searched for the new item before its row actions are tapped.
        StandIns.field(app, "Search").setText("youth");
        StandIns.tap(app, "Search");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "New youth centre opens"));
        assertEquals("draft", item(owner, "New youth centre opens").getString("state"));

        StandIns.tap(app, "Edit");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        People.field(edit, "Summary").setText("Open every day from 9:00.");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the summary is saved; optString gives "" for a missing summary, so the
        // condition stays false instead of throwing.
        StandIns.await(() -> "Open every day from 9:00.".equals(item(owner, "New youth centre opens").optString("summary")));
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Publish"));
        StandIns.tap(app, "Publish");
        // Publishing asks for confirmation, and the positive button gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> "published".equals(item(owner, "New youth centre opens").optString("state")));
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "published"));
        StandIns.tap(app, "Hide");
        StandIns.await(() -> "hidden".equals(item(owner, "New youth centre opens").optString("state")));

        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Manage sources"));
        StandIns.tap(app, "Manage sources");
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        // The third source (MAP) is off: turn it on and save it.
        CheckBox map = (CheckBox) People.find(sources.getWindow().getDecorView(), v -> v instanceof CheckBox && !((CheckBox) v).isChecked()
                && "Enable source".contentEquals(((CheckBox) v).getText()));
        map.setChecked(true);
        // The Save source button is looked for among the checkbox's siblings, so the save belongs
        // to the same source row.
        People.find((View) map.getParent(), v -> v instanceof TextView && "Save source".contentEquals(((TextView) v).getText())).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> {
            try {
                JSONArray rows = People.call(owner, "/api/news", null).getJSONArray("sources");
                // The sources come from the plain /api/news reply, where index 2 is the third
                // source.
                return rows.getJSONObject(2).getInt("enabled") == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        StandIns.tap(app, "Refresh sources");
        // The refresh asks for confirmation before it runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> item(owner, "Ports report record traffic") != null);
        // Items from the newly enabled source arrive as drafts, while the item published earlier
        // stays published.
        assertEquals("draft", item(owner, "Ports report record traffic").getString("state"));
        assertEquals("published", item(owner, "Rabat opens a new tram line").getString("state"));
    }
}
