/*
 * Builds two option bundles for a credential request from a server client id and a request id, and
 * exposes an empty type set. Both bundles get the same flags: auto-select allowed and a type
 * priority of 2000. The id is checked for null before either bundle is built. An empty id is
 * rejected only after every field is assigned.
 */
package credentials;

import android.os.Bundle;

import bundles.BundleFactoryKt;
import checks.ArgChecker;
import collections.EmptySets;

import java.util.Set;

public final class CredentialOptions
{
    public final Bundle primaryBundle;
    public final Bundle secondaryBundle;
    public final Set typeSet;
    public final String serverClientId;
    public final String requestId;

    public CredentialOptions(String serverClientId, String requestId) {
        ArgChecker.checkNotNull(serverClientId, "serverClientId");
        final Bundle bundle = BundleFactoryKt.createBundle(serverClientId, requestId);
        this.primaryBundle = bundle;
        final Bundle bundle2 = BundleFactoryKt.createBundle(serverClientId, requestId);
        this.secondaryBundle = bundle2;
        this.typeSet = EmptySets.EMPTY;
        // Each flag is written to both bundles with the same value, so reading either bundle gives
        // the same settings.
        bundle.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", true);
        bundle2.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", true);
        bundle.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", 2000);
        bundle2.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", 2000);
        this.serverClientId = serverClientId;
        this.requestId = requestId;
        // An empty id still gets fully built bundles; the exception only keeps the object from
        // being returned.
        if (this.serverClientId.length() <= 0) {
            throw new IllegalArgumentException("serverClientId should not be empty");
        }
    }
}
