package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.field;
import static com.draverio.app.StandIns.status;
import static com.draverio.app.StandIns.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Register and sign in with e-mail and password from the sign-in form.
@RunWith(RobolectricTestRunner.class)
public class EmailSignInTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    /**
     * Arguments pair up as label, value, so submit(app, "Password", "x") sets one field. A
     * trailing label with no value is skipped by the i + 1 check. Fields not named keep their
     * earlier text, which later calls rely on.
     */
    private static void submit(MainActivity app, String... fields) throws InterruptedException {
        for (int i = 0; i + 1 < fields.length; i += 2) {
            field(app, fields[i]).setText(fields[i + 1]);
        }
        ((CheckBox) StandIns.find(app, "auth-consent")).setChecked(true);
        StandIns.find(app, "auth-submit").performClick();
        // The caller reads status only after compactMode has turned false again.
        await(() -> !app.compactMode);
    }

    @Test
    public void registersSignsInAndShowsTheServersRefusals() throws Exception {
        String email = StandIns.newEmail();
        MainActivity app = StandIns.launch();
        assertFalse(StandIns.signedIn(app));

        // The form's own check: nothing is sent.
        submit(app, "Email", "", "Password", "");
        // Empty e-mail and password are caught by the form before anything is sent.
        assertEquals("Check your email, password, name and password confirmation.", status(app));

        tap(app, "New here? Create an account");
        // Six UTF-16 units pass the form, but the server counts three characters.
        submit(app, "Name", "Salma", "Email", email, "Password", "🔑🔑🔑", "Confirm password", "🔑🔑🔑");
        assertEquals("The password is too weak; use at least 6 characters", status(app));
        // Name and e-mail stay from the previous submit; only the two password fields change.
        submit(app, "Password", "correct-horse", "Confirm password", "correct-horse");
        await(() -> StandIns.signedIn(app));
        assertEquals("feed", app.currentTab);
        assertEquals("Salma", app.findProfile(app.currentUserId).optString("name"));
        assertEquals(View.VISIBLE, StandIns.find(app, "tab-feed").getVisibility());

        // A second device, not signed in.
        app.apiClient.helper.clearSession();
        MainActivity other = StandIns.launch();
        tap(other, "New here? Create an account");
        submit(other, "Name", "Salma", "Email", email, "Password", "another-one", "Confirm password", "another-one");
        // The same e-mail cannot be registered a second time.
        assertEquals("This email is already in use", status(other));
        tap(other, "Already have an account? Sign in");
        submit(other, "Email", email, "Password", "wrong-horse");
        assertEquals("Incorrect email or password", status(other));
        // The e-mail stays filled in from the previous attempt; only the password is corrected.
        submit(other, "Password", "correct-horse");
        await(() -> StandIns.signedIn(other));
        assertTrue(other.currentUser.getJSONObject("contact").getString("email").equals(email));
    }
}
