/*
 * Signs a registered account in through the form, then checks both ways the app can lose a
 * session: the menu's confirmed sign-out, and a reload after the server has ended the session.
 * Each time, the stored session and the user id must be cleared and the sign-in form shown again.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Sign out from the menu, and the sign-out forced by a session the server no longer knows.
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Fills the fields by their hints, ticks consent and submits, then waits until signedIn holds;
     * the fixed password must match the one given to StandIns.register.
     */
    private static void signIn(MainActivity app, String email) throws InterruptedException {
        field(app, "Email").setText(email);
        field(app, "Password").setText("leave-soon");
        ((CheckBox) StandIns.find(app, "auth-consent")).setChecked(true);
        StandIns.find(app, "auth-submit").performClick();
        await(() -> StandIns.signedIn(app));
    }

    // A request with this session cookie, answering its status.
    private static int call(String session, String body) throws Exception {
        // With no body, it asks the community endpoint, so the status shows whether the session is
        // still accepted; with a body, it sends that JSON to the native-auth endpoint.
        return People.request(body == null ? "https://chat.example/api/community" : "https://chat.example/api/native-auth",
                session, body == null ? null : new JSONObject(body), null).getInt("status");
    }

    @Test
    public void signsOutAndIsSignedOutWhenTheSessionEnds() throws Exception {
        String email = StandIns.newEmail();
        StandIns.register(email, "leave-soon", "Karim");
        MainActivity app = StandIns.launch();
        signIn(app, email);
        // Kept to show afterwards that the server no longer accepts it.
        String session = app.apiClient.helper.loadSession();
        // Set so the sign-out can be seen to reset it.
        app.cityFilter = "Oran";

        ((ViewGroup) StandIns.find(app, "top-menu")).getChildAt(0).performClick();
        StandIns.find(app, "menu-signout").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> StandIns.find(app, "auth-submit") != null);
        assertNull(app.apiClient.helper.loadSession());
        assertEquals("", app.currentUserId);
        assertEquals("", app.cityFilter);
        assertEquals(401, call(session, null));

        // Signed in again; then the server ends that session and the next load gets 401.
        signIn(app, email);
        // The logout op ends the session on the server while the app still holds it.
        assertEquals(200, call(app.apiClient.helper.loadSession(), "{\"op\":\"logout\"}"));
        app.loadUserSpace();
        await(() -> StandIns.find(app, "auth-submit") != null);
        assertNull(app.apiClient.helper.loadSession());
        assertEquals("", app.currentUserId);
    }
}
