/*
 * Stand-in for credentials-play-services-auth's CredentialProviderPlayServicesImpl (Play services
 * not available here): only the two R8 synthetic statics the app calls.
 */
package androidx.credentials.playservices;

import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl {
    public static void $r8$lambda$DXdUqnt3NaHNieUz1yrHmEmv_IE(CredentialProviderPlayServicesImpl provider, CancellationSignal cancellationSignal, Executor executor, callbacks.CredentialCallback callback, Exception error) {
    }

    public static void $r8$lambda$KkkjfkO_ppPgKkxx_IfBnKmqAeg(credentials.CredentialCallback callback, Object response) {
    }
}
