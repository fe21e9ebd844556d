/*
 * Static wrappers for platform calls that exist only on newer Android releases, so they must be
 * reached only on a release that provides them; each forwards a fixed argument.
 */
package app.ui;

import android.app.Notification;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.NetworkRequest;

public abstract class ApiCompat {

    public static void disableAuthRequirement(Notification. Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }

    public static void setCommDevice(AudioManager am, AudioDeviceInfo device) {
        am.setCommunicationDevice(device);
    }

    public static void includeOtherUids(NetworkRequest.Builder b) {
        b.setIncludeOtherUidNetworks(true);

    }
}
