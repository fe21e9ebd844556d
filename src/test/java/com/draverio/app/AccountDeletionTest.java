/*
 * Signs a registered user in through the sign-in form, opens settings and taps the deletion
 * request twice. The first tap starts a SENDTO mail intent to support with a fixed subject and the
 * account id at the end of the body. The second tap runs with activity checking turned on, so no
 * activity handles the intent, and the app shows the address in a dialog instead. That dialog's
 * positive button puts the address on the clipboard.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.field;
import static com.draverio.app.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// Ask for the account's deletion by mail to support, or copy the address without a mail app.
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void mailsSupportWithTheAccountId() throws Exception {
        String email = StandIns.newEmail();
        StandIns.register(email, "delete-me", "Hind");
        MainActivity app = StandIns.launch();
        field(app, "Email").setText(email);
        field(app, "Password").setText("delete-me");
        ((CheckBox) StandIns.find(app, "auth-consent")).setChecked(true);
        StandIns.find(app, "auth-submit").performClick();
        // Sign-in completes asynchronously; waiting until the user is signed in also makes
        // currentUserId available for the body check below.
        await(() -> StandIns.signedIn(app));

        app.openTab("settings");
        tap(app, "Request account deletion");
        // Robolectric records the intent the tap started instead of launching anything, and hands
        // it back here.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("WeTalk — Account deletion request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("My account ID: " + app.currentUserId));

        // No mail app: the address is shown, and copied.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws, which
        // sends the app down its dialog path.
        tap(app, "Request account deletion");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("support@mail.example", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the click finish before the clipboard is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
