/*
 * Sign-in state, one class for several roles chosen by the constructor. Built from an activity
 * and a status line it is a sign-in flow: Google sign-in reports to it, and the activity's own
 * appState sends e-mail sign-in, registration, password reset and the Google token. Built from a
 * decoded reply and a cookie it is the result of RequestHandler.performHttpRequest. isValidEmail
 * checks an address before any request. entries belongs to a library role merged under this name.
 *
 * Accounts live in Firebase Authentication: its REST API (Identity Toolkit) signs in, registers,
 * sends the password-reset mail and takes the Google ID token, answering a Firebase ID token.
 * The app host's native-auth op "session" turns that token into the wetalk-session cookie, which
 * the session store keeps. Failures throw AuthenticationException with Firebase's code.
 */
package app.state;

import android.net.Uri;
import android.util.Patterns;
import android.widget.TextView;

import app.ui.AuthenticationException;
import app.ui.BitmapPostTask;
import app.ui.RequestHandler;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppState {
    private static final String IDENTITY_TOOLKIT = "https://identitytoolkit.googleapis.com/v1/accounts:";
    private static final String SESSION_URL = "https://chat.example/api/native-auth";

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
    public void send(String email, String password, String name, String terms, boolean register, String language)
            throws IOException, JSONException, GeneralSecurityException {
        JSONObject account = register
                ? identityToolkit("signUp", MainActivity.jsonOf("email", email, "password", password, "displayName", name, "returnSecureToken", true), language)
                : identityToolkit("signInWithPassword", MainActivity.jsonOf("email", email, "password", password, "returnSecureToken", true), language);
        startSession(MainActivity.jsonOf("op", "session", "idToken", account.optString("idToken"), "terms", terms), language);
    }

    /**
     * Asks for a password-reset e-mail.
     */
    public void submit(String email, String language) throws IOException, JSONException {
        identityToolkit("sendOobCode", MainActivity.jsonOf("requestType", "PASSWORD_RESET", "email", email), language);
    }

    /**
     * Exchanges a Google ID token for a session and saves it.
     */
    public void verifySignIn(String idToken, String language) throws IOException, JSONException, GeneralSecurityException {
        JSONObject account = identityToolkit("signInWithIdp", MainActivity.jsonOf(
                "postBody", "id_token=" + Uri.encode(idToken) + "&providerId=google.com",
                "requestUri", "https://chat.example", "returnSecureToken", true), language);
        startSession(MainActivity.jsonOf("op", "session", "idToken", account.optString("idToken")), language);
    }

    /**
     * Fallback of the Google sign-in flow when the credential is unusable or an error is reported.
     */
    public void t() {
        activity.mainHandler.post(new BitmapPostTask(this, new AuthenticationException("GOOGLE_SIGN_IN_FAILED"), status, 13));
    }

    // A Firebase REST call with the project's API key; the reply is the decoded account.
    private JSONObject identityToolkit(String method, JSONObject body, String language) throws IOException, JSONException {
        String url = IDENTITY_TOOLKIT + method + "?key=" + Uri.encode(activity.getString(R.string.google_api_key));
        return RequestHandler.performHttpRequest(url, body, null, language).response;
    }

    // Exchanges the account's Firebase ID token on the app host and saves the session cookie.
    private void startSession(JSONObject request, String language)
            throws IOException, JSONException, GeneralSecurityException {
        AppState reply = RequestHandler.performHttpRequest(SESSION_URL, request, null, language);
        if (reply.cookie == null) {
            throw new AuthenticationException("UNAVAILABLE");
        }
        activity.apiClient.helper.saveSession(reply.cookie);
    }
}
