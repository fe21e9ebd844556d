/*
 * Exercises ApiClient against the server through a MainActivity that is built but never created. A
 * request without a session is refused with 401, and a sign-up through appState leaves a saved
 * session that later requests send. Server errors surface as HttpStatusException with the status
 * code, while a refused sign-up surfaces as AuthenticationException with a detail code. The
 * closing logout pair shows that the server can refuse a cookie the client still holds, and that
 * clearSession drops that cookie locally.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.ui.AuthenticationException;
import app.ui.HttpStatusException;

import com.draverio.app.MainActivity;
import com.draverio.app.StandIns;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void sendsTheSavedSessionAndReportsTheServersErrors() throws Exception {
        // Not created: only the client and the sign-in state are used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // Assigned directly on the built activity; every call below reaches the client and the
        // sign-in state through these fields.
        activity.apiClient = new ApiClient(activity, 2);
        activity.languageCode = "en";

        // Nobody has signed in yet, so no session is sent, and the server's 401 arrives with its
        // message as the exception message.
        try {
            activity.apiClient.request("/api/community", null);
            fail("no session");
        } catch (HttpStatusException e) {
            assertEquals(401, e.statusCode);
            assertEquals("Sign in required", e.getMessage());
        }

        String email = StandIns.newEmail();
        // Signing up with a fresh address leaves a saved session in the helper, which the getJson
        // call below sends.
        activity.appState.send(email, "secret-1", "Nadia", "", true, "en");
        assertNotNull(activity.apiClient.helper.loadSession());
        JSONObject state = activity.apiClient.getJson("/api/community", null);
        activity.currentUser = state;
        // The community state names the signed-in uid, whose profile carries the name given at
        // sign-up, and the contact email.
        assertEquals("Nadia", activity.findProfile(state.getString("uid")).getString("name"));
        assertEquals(email, state.getJSONObject("contact").getString("email"));

        try {
            activity.apiClient.post("/api/no-such-route", new JSONObject());
            fail("unknown route");
        } catch (HttpStatusException e) {
            assertEquals(404, e.statusCode);
        }

        // The same address a second time is refused as an authentication error whose detail is
        // EMAIL_EXISTS, not as an HTTP status.
        try {
            activity.appState.send(email, "secret-1", "Nadia", "", true, "en");
            fail("taken");
        } catch (AuthenticationException e) {
            assertEquals("EMAIL_EXISTS", e.detail);
        }

        // After the server ends the session, the saved cookie gets 401 on a POST too.
        activity.apiClient.request("/api/native-auth", MainActivity.jsonOf("op", "logout"));
        // Only the repeat fails: the first logout ended the session on the server, but the client
        // still sends the saved cookie.
        try {
            activity.apiClient.request("/api/native-auth", MainActivity.jsonOf("op", "logout"));
            fail("session ended");
        } catch (HttpStatusException e) {
            assertEquals(401, e.statusCode);
        }
        // Clearing is local: the helper drops its saved session, so loadSession returns null.
        activity.apiClient.helper.clearSession();
        assertNull(activity.apiClient.helper.loadSession());
    }
}
