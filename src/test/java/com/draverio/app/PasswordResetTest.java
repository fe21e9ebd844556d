/*
 * Checks that "Forgot password?" on the sign-in form first asks for an email. It then checks that
 * the form gives the same neutral status for a registered and an unregistered address. After each
 * request the test waits for compactMode to be false before reading the status.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.field;
import static com.draverio.app.StandIns.status;
import static com.draverio.app.StandIns.tap;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Ask for a password-reset mail from the sign-in form.
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void answersTheSameWhetherOrNotTheEmailIsRegistered() throws Exception {
        String email = StandIns.newEmail();
        // A registered account gives the first address to ask a reset for.
        StandIns.register(email, "forgotten-1", "Omar");
        MainActivity app = StandIns.launch();

        tap(app, "Forgot password?");
        // With the Email field empty, the form refuses before sending any request.
        assertEquals("Enter your email first", status(app));

        String neutral = "If the email is registered, a reset email will arrive.";
        field(app, "Email").setText(email);
        tap(app, "Forgot password?");
        await(() -> !app.compactMode);
        assertEquals(neutral, status(app));

        // newEmail gives a second address that was never registered.
        field(app, "Email").setText(StandIns.newEmail());
        tap(app, "Forgot password?");
        await(() -> !app.compactMode);
        assertEquals(neutral, status(app));
    }
}
