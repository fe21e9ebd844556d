/*
 * Checks Google sign-in over three attempts on one screen. Without consent, the attempt stops at
 * the consent message. With consent but no device account, it reports a failure. Once system
 * properties supply an account email and name, sign-in succeeds and the profile takes both values.
 * The properties are cleared after each test so that later tests start with no account.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.status;
import static com.draverio.app.StandIns.tap;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Sign in with the device's Google account through the Credential Manager.
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @After
    public void forgetTheAccount() {
        System.clearProperty("wetalk.device.account");
        System.clearProperty("wetalk.device.account.name");
    }

    @Test
    public void signsInWithTheDevicesAccount() throws Exception {
        MainActivity app = StandIns.launch();
        tap(app, "Continue with Google");
        // The consent box is unchecked at launch, so the first tap only sets this status.
        assertEquals("Confirm your age and accept the terms and privacy policy", status(app));
        ((CheckBox) StandIns.find(app, "auth-consent")).setChecked(true);

        // No Google account on the device yet.
        tap(app, "Continue with Google");
        // compactMode turning false marks the end of the failed attempt, and the status is read
        // only after that.
        await(() -> !app.compactMode);
        assertEquals("Sign-in failed. Try again.", status(app));

        String email = StandIns.newEmail();
        System.setProperty("wetalk.device.account", email);
        System.setProperty("wetalk.device.account.name", "Yasmine");
        tap(app, "Continue with Google");
        await(() -> StandIns.signedIn(app));
        // The profile name comes from the account-name property, and the contact email comes from
        // the account property.
        assertEquals("Yasmine", app.findProfile(app.currentUserId).optString("name"));
        assertEquals(email, app.currentUser.getJSONObject("contact").getString("email"));
    }
}
