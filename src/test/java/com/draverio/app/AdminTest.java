/*
 * Drives the admin tab as the platform owner, whom People.owner sets up, and checks every action
 * against the server through direct /api/admin calls with the owner's session. Moderation dialogs
 * share one pattern: reason fills Reason and presses the positive button. search switches to a
 * section and submits a query, and row returns the first result of the same query made through the
 * API. A member's own session shows 403 before promotion and 200 after it.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The dashboard and moderation, announcements and platform settings, as the platform
// owner; members are refused.
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // Gives the reason in the open moderation dialog and confirms; answers the dialog.
    static AlertDialog reason(String text) {
        // Uses the most recent dialog, so it must be called right after the tap that opens the
        // moderation dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        People.field(dialog, "Reason").setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    static JSONObject row(String session, String section, String q) throws Exception {
        // Only spaces in q are encoded, as %20, so "Omar Idrissi" becomes q=Omar%20Idrissi. With
        // no rows the result is an empty JSONObject, on which getInt throws and length is 0.
        JSONArray rows = People.call(session, "/api/admin?section=" + section + "&q=" + q.replace(" ", "%20"), null).getJSONArray("result");
        return rows.length() == 0 ? new JSONObject() : rows.getJSONObject(0);
    }

    static void search(MainActivity app, String section, String query) throws InterruptedException {
        StandIns.tap(app, section);
        StandIns.field(app, "Search").setText(query);
        // Results arrive asynchronously, so callers wait for the expected text after searching.
        StandIns.tap(app, "Search");
    }

    @Test
    public void suspendsRestoresAndAppointsAMember() throws Exception {
        MainActivity app = StandIns.launch();
        String omar = People.signUp(app, "Omar Idrissi");
        String omarSession = app.apiClient.helper.loadSession();
        // Before promotion the member is refused: the call's result carries status 403.
        assertEquals(403, People.call(omarSession, "/api/admin?section=users", null).getInt("status"));

        People.owner(app);
        // From here the app acts as the owner, while Omar's saved session string is still used for
        // the member's-eye checks.
        String ownerSession = app.apiClient.helper.loadSession();
        app.openTab("admin");
        StandIns.await(() -> StandIns.find(app, "admin-kpi-0") != null);
        search(app, "Members", "Omar Idrissi");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Suspend account"));
        StandIns.tap(app, "Suspend account");
        AlertDialog dialog = reason("spam");
        // "spam" is refused: Reason shows an error and the dialog stays open, so the next reason
        // call answers the same dialog.
        assertNotNull(People.field(dialog, "Reason").getError());
        assertTrue(dialog.isShowing());
        reason("Selling fake goods");
        StandIns.await(() -> !dialog.isShowing() && ShellTest.hasText(app.contentLayout2, "Restore account"));
        // suspended is read as an int flag: 1 after suspending and 0 after restoring.
        assertEquals(1, row(ownerSession, "users", "Omar Idrissi").getInt("suspended"));
        StandIns.tap(app, "Restore account");
        reason("Appeal accepted");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Suspend account"));
        assertEquals(0, row(ownerSession, "users", "Omar Idrissi").getInt("suspended"));

        StandIns.tap(app, "Change role");
        // The role picker is a list dialog; item 2 is the choice that yields the admin role
        // asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        reason("Runs the moderation team");
        // Promotion is checked through Omar's own session, as the admin endpoint starts answering
        // 200 instead of 403.
        StandIns.await(() -> {
            try {
                return People.call(omarSession, "/api/admin?section=users", null).getInt("status") == 200;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("admin", row(ownerSession, "users", "Omar Idrissi").getString("role"));
        assertEquals(omar, row(ownerSession, "users", "Omar Idrissi").getString("id"));
    }

    @Test
    public void removesAndRestoresContentAndResolvesAReport() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Hind Alaoui");
        String hind = app.apiClient.helper.loadSession();
        // Hind creates a group and a post directly through the API and reports the post, so
        // Content and Reports each have something to find.
        String group = People.call(hind, "/api/community", new JSONObject().put("op", "create").put("kind", "group")
                .put("title", "Fake Tickets Club")).getJSONObject("entity").getString("id");
        String post = People.call(hind, "/api/community", new JSONObject().put("op", "create").put("kind", "post")
                .put("body", "Tickets half price, message me")).getJSONObject("entity").getString("id");
        People.call(hind, "/api/community", new JSONObject().put("op", "report").put("id", post).put("body", "A scam"));

        People.owner(app);
        String owner = app.apiClient.helper.loadSession();
        app.openTab("admin");
        search(app, "Content", "Fake Tickets Club");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Remove page or group"));
        StandIns.tap(app, "Remove page or group");
        reason("Sells counterfeit tickets");
        // A removed group drops out of Content search and shows in the removed section with
        // restored 0.
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "No results"));
        assertEquals(0, row(owner, "removed", "Fake Tickets Club").getInt("restored"));

        search(app, "Removed", "Fake Tickets Club");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Restore"));
        StandIns.tap(app, "Restore");
        // Restoring asks only for confirmation, with no reason.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !ShellTest.hasText(app.contentLayout2, "Restore"));
        // After restoring, the same group id is found in Content again.
        assertEquals(group, row(owner, "content", "Fake Tickets Club").getString("id"));

        search(app, "Reports", "A scam");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Resolve report"));
        StandIns.tap(app, "Resolve report");
        reason("Seller warned");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "No results"));
        // The resolved report no longer matches, so row returns an empty object of length 0.
        assertEquals(0, row(owner, "reports", "A scam").length());
    }

    @Test
    public void previewsSendsAndRevokesAnAnnouncement() throws Exception {
        MainActivity app = StandIns.launch();
        String salma = People.signUp(app, "Salma Bennani");
        String salmaSession = app.apiClient.helper.loadSession();
        People.owner(app);
        app.openTab("admin");
        StandIns.tap(app, "Admin announcement");
        // The announcement form stays open while the recipient search and the confirmation open
        // over it.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        People.field(form, "Notification title").setText("Maintenance tonight");
        People.field(form, "Notification text").setText("The app pauses at 23:00.");
        ((android.widget.Spinner) People.find(form.getWindow().getDecorView(), v -> v instanceof android.widget.Spinner)).setSelection(1);
        // The selection listener runs (and clears the recipient) before the recipient is chosen.
        StandIns.await(() -> true);
        People.tap(form, "Choose recipients");
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        EditText query = (EditText) People.find(search.getWindow().getDecorView(), v -> v instanceof EditText);
        query.setText("Salma");
        // Search results load after typing, so the wait is for a TextView with the name that is
        // not the query field itself.
        StandIns.await(() -> People.find(search.getWindow().getDecorView(), v -> v instanceof android.widget.TextView
                && "Salma Bennani".contentEquals(((android.widget.TextView) v).getText()) && !(v instanceof EditText)) != null);
        People.tap(search, "Salma Bennani");
        People.tap(form, "Preview recipients");
        // Waiting for a dialog other than the search one makes sure the latest dialog is the
        // confirmation.
        StandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != search);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // substring(0, 26) takes exactly "Salma Bennani" (13), the newline (1) and "1 recipients"
        // (12), and ignores the rest of the message.
        assertEquals("Salma Bennani\n1 recipients", shadowOf(confirm).getMessage().toString().substring(0, 26));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !form.isShowing());
        // The announcement is first in Salma's own notifications.
        JSONArray items = People.call(salmaSession, "/api/notifications", null).getJSONArray("items");
        assertEquals("Maintenance tonight", items.getJSONObject(0).getString("title"));

        StandIns.tap(app, "Announcements");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Revoke announcement"));
        StandIns.tap(app, "Revoke announcement");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The announcement row lists recipient, count and status, separated by middle dots.
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Salma Bennani · 1 · revoked"));
        // Revoking removes it from Salma's notifications.
        assertEquals(0, People.call(salmaSession, "/api/notifications", null).getJSONArray("items").length());
        assertEquals(salma, People.call(salmaSession, "/api/community", null).getString("uid"));
    }

    @Test
    public void savesPlatformSettings() throws Exception {
        MainActivity app = StandIns.launch();
        People.owner(app);
        String owner = app.apiClient.helper.loadSession();
        app.openTab("admin");
        StandIns.tap(app, "Settings");
        // The settings form loads asynchronously; the calls_enabled checkbox appearing marks it as
        // ready.
        StandIns.await(() -> StandIns.find(app, "admin-setting-calls_enabled") != null);
        StandIns.field(app, "Tagline").setText("Talk with your town");
        ((CheckBox) StandIns.find(app, "admin-setting-calls_enabled")).setChecked(false);
        StandIns.tap(app, "Save platform settings");
        // Saving platform settings asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server holds stored settings before the tab is reopened.
        StandIns.await(() -> {
            try {
                return People.call(owner, "/api/admin?section=settings", null).getJSONObject("result").getJSONArray("settings").length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Leaving and reopening the tab loads it again, so the values checked come from the server
        // rather than from the edited views.
        app.openTab("feed");
        app.openTab("admin");
        StandIns.await(() -> StandIns.find(app, "admin-setting-calls_enabled") != null);
        assertEquals("Talk with your town", StandIns.field(app, "Tagline").getText().toString());
        assertTrue(!((CheckBox) StandIns.find(app, "admin-setting-calls_enabled")).isChecked());
    }
}
