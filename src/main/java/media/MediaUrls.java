/*
 * Turns an entity's media field into a playable URL: a site-relative path is served by the media
 * host, and any other value is used as it is.
 */
package media;

import android.net.Uri;

public final class MediaUrls {
    public static Uri buildUrl(String media) {
        return Uri.parse(media.startsWith("/") ? "https://media-host.example" + media : media);
    }
}
