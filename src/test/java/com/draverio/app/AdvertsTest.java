/*
 * Covers the owner's campaign tools and sponsored adverts in the feed, checking each result
 * through the advertAnalytics data that campaign reads for the last 7 days. One test creates a
 * campaign that starts tomorrow in the hub editor, then edits and archives it from the admin
 * Adverts section. It exports the analytics as CSV into a temp file handed back by a simulated
 * document picker. The other saves two active adverts through the API and fills the feed with six
 * posts on a fixed 400 by 800 dp screen. Each card then counts an impression only once it is on
 * screen, and a tap opens its link and counts a click.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Campaigns (create with a schedule, edit, archive, analytics, CSV export) and the sponsored cards
// (an active advert in the feed, its impression and click counted).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class AdvertsTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // The field below this label in the campaign editor.
    static EditText labeled(AlertDialog dialog, String label) {
        // Returns the sibling right after the label, which relies on each field following its
        // label in the same parent.
        View text = People.find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && !(v instanceof EditText)
                && label.contentEquals(((TextView) v).getText()));
        ViewGroup parent = (ViewGroup) text.getParent();
        return (EditText) parent.getChildAt(parent.indexOfChild(text) + 1);
    }

    // The campaign with this title in the analytics of the last 7 days, or null.
    static JSONObject campaign(String session, String title) {
        // Any call or JSON failure becomes an AssertionError, so this can be used inside wait
        // lambdas.
        try {
            JSONArray campaigns = People.call(session, "/api/community?op=advertAnalytics&days=7", null).getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                if (campaigns.getJSONObject(i).getString("title").equals(title)) {
                    return campaigns.getJSONObject(i);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void createsSchedulesEditsArchivesAndExportsACampaign() throws Exception {
        MainActivity app = StandIns.launch();
        People.owner(app);
        String owner = app.apiClient.helper.loadSession();
        app.openTab("hub");
        StandIns.tap(app, "Adverts and analytics");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Create advert"));
        StandIns.tap(app, "Create advert");
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        labeled(editor, "Title").setText("Spring sale");
        labeled(editor, "Link").setText("https://shop.example/spring");
        labeled(editor, "Advertiser").setText("Atlas Shop");
        // "1500,5" is accepted with a comma and stored as 150050 minor units, that is 1500.50, as
        // asserted below.
        labeled(editor, "Planned budget").setText("1500,5");
        // One day ahead (86,400,000 ms), formatted as yyyy-MM-dd HH:mm in the ROOT locale, so the
        // campaign starts out scheduled rather than running.
        labeled(editor, "Starts").setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(System.currentTimeMillis() + 86_400_000L)));
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> campaign(owner, "Spring sale") != null);
        assertEquals("scheduled", campaign(owner, "Spring sale").getString("status"));
        assertEquals(150050, campaign(owner, "Spring sale").getLong("budget_minor"));

        app.openTab("admin");
        StandIns.tap(app, "Adverts");
        StandIns.field(app, "Search").setText("Spring");
        StandIns.tap(app, "Search");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Spring sale"));
        StandIns.tap(app, "Edit");
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        People.field(edit, "Title").setText("Spring sale 2027");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving an edit asks for a second confirmation, answered by the next positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> campaign(owner, "Spring sale 2027") != null);
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Archive"));
        StandIns.tap(app, "Archive");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> "archived".equals(campaign(owner, "Spring sale 2027").optString("status")));
        // Archiving leaves the budget unchanged.
        assertEquals(150050, campaign(owner, "Spring sale 2027").getLong("budget_minor"));

        app.openTab("advertAnalytics");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Spring sale 2027"));
        StandIns.tap(app, "Export CSV");
        // Export starts an ACTION_CREATE_DOCUMENT picker for a result; receiveResult hands the app
        // a file URI as if the user had chosen it.
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File file = File.createTempFile("campaigns", ".csv");
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        StandIns.await(() -> "File saved".equals(ShadowToast.getTextOfLatestToast()));
        String csv = Files.readString(file.toPath());
        assertTrue(csv.contains("Spring sale 2027"));
        // The CSV writes the budget with a dot and two decimals.
        assertTrue(csv.contains("1500.50"));
    }

    @Test
    public void anActiveAdvertIsASponsoredCardInTheFeed() throws Exception {
        MainActivity app = StandIns.launch();
        People.owner(app);
        String owner = app.apiClient.helper.loadSession();
        // Both adverts are saved directly as active, so both become feed cards tagged feed-ad-
        // followed by their id.
        String id = People.call(owner, "/api/admin", new JSONObject().put("op", "saveAdvert").put("title", "Mint tea week")
                .put("body", "Two glasses for one").put("url", "https://tea.example/week").put("active", true).put("priority", 90)).getString("id");
        String lower = People.call(owner, "/api/admin", new JSONObject().put("op", "saveAdvert").put("title", "Olive oil fair")
                .put("body", "Taste the new harvest").put("url", "https://oil.example/fair").put("active", true).put("priority", 80)).getString("id");
        People.signUp(app, "Karim Tahiri");
        String karim = app.apiClient.helper.loadSession();
        // Six posts make the feed long enough for the second advert to sit below the visible area.
        for (int i = 0; i < 6; i++) {
            People.call(karim, "/api/community", new JSONObject().put("op", "create").put("kind", "post").put("body", "Good morning " + i));
        }
        // Reloads the user's space so the feed shows the new posts and adverts.
        app.loadUserSpace();
        StandIns.await(() -> StandIns.find(app, "feed-ad-" + id) != null && StandIns.find(app, "feed-ad-" + lower) != null);
        assertTrue(ShellTest.hasText(StandIns.find(app, "feed-ad-" + id), "Two glasses for one"));
        StandIns.await(() -> campaign(owner, "Mint tea week").optInt("impressions") == 1);
        // The second advert follows the sixth post, below the screen: it counts once scrolled to.
        StandIns.settle(app);
        // After the app settles, the card below the screen still has no impression.
        assertEquals(0, campaign(owner, "Olive oil fair").optInt("impressions"));
        View lowerCard = StandIns.find(app, "feed-ad-" + lower);
        // The card's rectangle is moved into contentLayout2's coordinates, so its top is the
        // scroll offset that brings the card into view.
        Rect card = new Rect();
        lowerCard.getDrawingRect(card);
        app.contentLayout2.offsetDescendantRectToMyCoords(lowerCard, card);
        app.mainScroll.scrollTo(0, card.top);
        StandIns.await(() -> campaign(owner, "Olive oil fair").optInt("impressions") == 1);

        // Tapping the card's text starts an activity for its url and records a click on the
        // campaign.
        StandIns.tap(app, "Two glasses for one");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://tea.example/week", opened.getDataString());
        StandIns.await(() -> campaign(owner, "Mint tea week").optInt("clicks") == 1);
    }
}
