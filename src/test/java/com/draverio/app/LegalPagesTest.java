/*
 * The settings' Terms and Privacy rows show the site's legal pages as text in a dialog.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LegalPagesTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Takes the newest dialog's text view, tagged legal-text, and waits until it no longer shows
     * the Loading… placeholder.
     */
    static TextView legalText() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = dialog.getWindow().getDecorView().findViewWithTag("legal-text");
        StandIns.await(() -> !text.getText().toString().equals("Loading…"));
        return text;
    }

    @Test
    public void termsAndPrivacyShowTheSitePages() throws Exception {
        // Launched with the language extra set to en and signed in through appState.send, rather
        // than through the shared launch and signup helpers.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("language", "en")).setup().get();
        main.appState.send(StandIns.newEmail(), "secret-1", "Lina", "", true, "en");
        main.loadUserSpace();
        StandIns.await(() -> !main.currentUserId.isEmpty());
        main.openTab("settings");

        StandIns.tap(main, "Terms");
        TextView terms = legalText();
        assertEquals("Terms", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        String page = terms.getText().toString();
        // The page must be plain text, with no angle brackets or font-family style text; the page
        // itself is the failure message.
        assertFalse(page, page.contains("<") || page.contains("font-family"));
        assertTrue(page, page.startsWith("Terms of use"));

        // Closes the Terms dialog before the Privacy row is tapped, so the next latest dialog is
        // the Privacy one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        StandIns.tap(main, "Privacy");
        assertTrue(legalText().getText().toString().contains("not end-to-end encrypted"));
    }
}
