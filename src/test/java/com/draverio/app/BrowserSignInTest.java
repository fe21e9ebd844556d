/*
 * Tests the PKCE browser sign-in. Tapping the form's button makes the app store a verifier and its
 * creation time in the "native-auth-pkce" preferences, and start a view of the sign-in page
 * carrying the S256 challenge. The test plays the browser: it posts the sign-in form itself, takes
 * the redirect's Location as the App Link, and hands that link back through onNewIntent. The
 * refused cases run first, while the verifier is still stored, because a successful sign-in clears
 * it.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The sign-in form starts a browser sign-in, finished when the App Link comes back with its ticket.
@RunWith(RobolectricTestRunner.class)
public class BrowserSignInTest {
    /**
     * The toast text the app shows for both refused links below. It is compared verbatim, so it
     * must match the app's string exactly.
     */
    private static final String EXPIRED = "انتهى طلب تسجيل الدخول. ابدأ تسجيل الدخول من التطبيق مجددًا.";

    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    // The browser: signs in on the server's page for the challenge and follows it to the App Link.
    private static String browserSignIn(String challenge, String email, String password) throws Exception {
        // Redirects are not followed, so the 302 status and its Location header can be read
        // directly. The email and password are URL-encoded, while the challenge goes in as it is,
        // since base64url output uses only URL-safe characters.
        HttpsURLConnection page = (HttpsURLConnection) new URL("https://service.example/native-auth").openConnection();
        page.setInstanceFollowRedirects(false);
        page.setRequestMethod("POST");
        page.setDoOutput(true);
        page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "challenge=" + challenge + "&method=S256&email=" + URLEncoder.encode(email, StandardCharsets.UTF_8)
                + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
        try (OutputStream out = page.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    @Test
    public void theFormsBrowserSignInEndsSignedIn() throws Exception {
        String email = StandIns.newEmail();
        StandIns.register(email, "browser-pass", "Lina");
        MainActivity app = StandIns.launch();

        // The form keeps the PKCE verifier and sends the browser to the sign-in page with its challenge.
        StandIns.tap(app, "Sign in with the browser");
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        assertEquals("https://service.example/native-auth", page.getScheme() + "://" + page.getHost() + page.getPath());
        assertEquals("S256", page.getQueryParameter("method"));
        SharedPreferences pkce = app.getSharedPreferences("native-auth-pkce", 0);
        String verifier = pkce.getString("verifier", null);
        // Checks the S256 rule: the challenge must be the unpadded base64url encoding of SHA-256
        // over the verifier's ASCII bytes.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(verifier.getBytes(StandardCharsets.US_ASCII))), page.getQueryParameter("challenge"));
        String link = browserSignIn(page.getQueryParameter("challenge"), email, "browser-pass");
        assertTrue(link.startsWith("https://service.example/native-auth/callback?ticket="));

        // A malformed ticket, and a request started more than 15 minutes ago, are refused here.
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/native-auth/callback?ticket=short")));
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        long created = pkce.getLong("created", 0);
        // Moves the creation time back 16 minutes, one past the 15-minute limit. commit writes it
        // synchronously, so onNewIntent reads the changed value.
        pkce.edit().putLong("created", created - 16 * 60_000L).commit();
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        // A well-formed ticket refused for age must leave the app signed out.
        assertFalse(StandIns.signedIn(app));

        // With the original time restored, the same link is accepted, so the refused attempts did
        // not use up the ticket.
        pkce.edit().putLong("created", created).commit();
        app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        await(() -> StandIns.signedIn(app));
        assertEquals("Lina", app.findProfile(app.currentUserId).optString("name"));
        // After a successful sign-in, the stored verifier is gone.
        assertNull(pkce.getString("verifier", null));
    }
}
