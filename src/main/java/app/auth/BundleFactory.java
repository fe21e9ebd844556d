/*
 * Starts Google sign-in through the Credential Manager for the sign-in form. The credential or
 * error reaches the flow's AppState through WeTalkHelper.handleCredentialResult/onAuthResult; the
 * returned signal cancels the request.
 */
package app.auth;

import android.credentials.GetCredentialRequest;
import android.os.Bundle;
import android.os.CancellationSignal;

import app.state.AppState;
import app.ui.CredentialRequests;
import app.ui.MainThreadExecutor;
import app.ui.WeTalkHelper;

import com.draverio.app.MainActivity;

import credentials.CredentialOptions;

public final class BundleFactory {
    /**
     * Asks for a Google ID token issued for serverClientId (the app's web client id). The answer
     * is delivered on the main thread.
     */
    public static CancellationSignal startGoogleSignIn(MainActivity activity, String serverClientId, AppState flow) {
        CredentialOptions google = new CredentialOptions(serverClientId, null);
        GetCredentialRequest.Builder request = CredentialRequests.newRequestBuilder(new Bundle());
        CredentialRequests.addOption(request, CredentialRequests.newGoogleIdOption(google.primaryBundle, google.secondaryBundle).build());
        CancellationSignal signal = new CancellationSignal();
        n.f_2.create(activity).getCredentialAsync(activity, request.build(), signal, new MainThreadExecutor(activity), new WeTalkHelper(1, flow));
        return signal;
    }
}
