/*
 * Starts Google sign-in through the Credential Manager for the sign-in form. The credential or
 * error reaches the flow's AppState through WeTalkHelper.handleCredentialResult/onAuthResult; the
 * returned signal cancels the request.
 */
package app.auth;

import android.os.CancellationSignal;

import app.state.AppState;

import com.draverio.app.MainActivity;

public final class BundleFactory {
    public static CancellationSignal startGoogleSignIn(MainActivity activity, String serverClientId, AppState flow) {
        throw new UnsupportedOperationException("pending");
    }
}
