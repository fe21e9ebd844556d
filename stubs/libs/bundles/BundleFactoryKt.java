/*
 * Stand-in for googleid's sign-in option bundle builder (renamed): createBundle puts the server
 * client id and request id into a new Bundle.
 */
package bundles;

import android.os.Bundle;

public final class BundleFactoryKt {
    public static Bundle createBundle(String serverClientId, String requestId) {
        Bundle bundle = new Bundle();
        bundle.putString("serverClientId", serverClientId);
        bundle.putString("requestId", requestId);
        return bundle;
    }
}
