/*
 * Sign-in state, one class for several roles chosen by the constructor. Built from an activity
 * and a status line it is a sign-in flow: Google sign-in reports to it, and the activity's own
 * appState sends e-mail sign-in, registration, password reset and the Google token. Built from a
 * decoded reply and a cookie it is the result of RequestHandler.performHttpRequest. isValidEmail
 * checks an address before any request. entries belongs to a library role merged under this name.
 */
package app.state;

import android.util.Patterns;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class AppState {
    public final MainActivity activity;

    /**
     * The status line of the sign-in form that reports progress and errors.
     */
    public final TextView status;

    /**
     * The decoded JSON reply of an HTTP result.
     */
    public final JSONObject response;

    /**
     * The wetalk-session value the app host set in that reply, or null.
     */
    public final String cookie;

    /**
     * Library role (a Play services client manager): the map of pending results.
     */
    public Object entries;

    public AppState(MainActivity activity, TextView status, int kind) {
        this.activity = activity;
        this.status = status;
        this.response = null;
        this.cookie = null;
    }

    public AppState(JSONObject response, String cookie, int kind, boolean flag) {
        this.activity = null;
        this.status = null;
        this.response = response;
        this.cookie = cookie;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Signs in with e-mail and password, or registers with the name and terms text when register
     * is set, and saves the session.
     */
    public void send(String email, String password, String name, String terms, boolean register, String language) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * Asks for a password-reset e-mail.
     */
    public void submit(String email, String language) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * Exchanges a Google ID token for a session and saves it.
     */
    public void verifySignIn(String idToken, String language) {
        throw new UnsupportedOperationException("pending");
    }

    /**
     * Fallback of the Google sign-in flow when the credential is unusable or an error is reported.
     */
    public void t() {
        throw new UnsupportedOperationException("pending");
    }
}
