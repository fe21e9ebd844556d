/*
 * Static helpers around the Android Credential Manager builders. They create an option for a fixed
 * token credential type from request and candidate-query bundles, mark an option as needing a
 * system provider, create a request builder from a data bundle, and add options to it. The
 * builders are returned for chaining, and the caller still has to build them. noOp and emptyStep
 * do nothing.
 */
package app.ui;

import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;

public abstract class CredentialRequests {
    public static CredentialOption.Builder requireSystemProvider(CredentialOption.Builder builder) {
        // The option may only be fulfilled by a system credential provider.
        return builder.setIsSystemProviderRequired(true);
    }

    public static CredentialOption.Builder newGoogleIdOption(Bundle requestData, Bundle candidateQueryData) {
        // The type string must match the type the provider serves. Both bundles are passed through
        // unchanged.
        return new CredentialOption.Builder("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", requestData, candidateQueryData);
    }

    public static GetCredentialRequest.Builder newRequestBuilder(Bundle credentialData) {
        return new GetCredentialRequest.Builder(credentialData);
    }

    public static void noOp() {}

    public static void addOption(GetCredentialRequest.Builder builder, CredentialOption option) {
        builder.addCredentialOption(option);
    }

    public static void emptyStep() {}
}
