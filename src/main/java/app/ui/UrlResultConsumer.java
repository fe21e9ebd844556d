/*
 * Takes a JSON response carrying an image url and writes the url into the first slot of urlHolder,
 * an array shared with the caller so the caller can read it afterwards. It then asks the activity
 * to load that url into the target image view. Every kind value runs the same three steps.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class UrlResultConsumer implements Consumer<JSONObject> {
    public final int kind;
    public final MainActivity activity;
    public final String[] urlHolder;
    public final RoundedImageView2 target;

    public UrlResultConsumer(MainActivity activity, String[] urlHolder, RoundedImageView2 target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.urlHolder = urlHolder;
        this.target = target;
    }

    @Override
    public final void accept(JSONObject response) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                String[] urlHolder = this.urlHolder;
                RoundedImageView2 target = this.target;
                // When the response has no url, optString yields an empty string, which is stored
                // and passed to loadAvatar as is.
                final String imageUrl = response.optString("url");
                // urlHolder needs at least one slot; an empty array throws
                // ArrayIndexOutOfBoundsException here.
                urlHolder[0] = imageUrl;
                activity.loadAvatar(target, imageUrl);
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                String[] urlHolder = this.urlHolder;
                RoundedImageView2 target = this.target;
                final String imageUrl = response.optString("url");
                urlHolder[0] = imageUrl;
                activity.loadAvatar(target, imageUrl);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                String[] urlHolder = this.urlHolder;
                RoundedImageView2 target = this.target;
                final String imageUrl = response.optString("url");
                urlHolder[0] = imageUrl;
                activity.loadAvatar(target, imageUrl);
                break;
            }
        }
    }
}
