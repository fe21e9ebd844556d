/*
 * Implemented by WeTalkHelper when its target is a MainActivity; each method reads an activity
 * field or forwards to an activity method.
 */
package app.ui;

import android.app.Activity;
import android.widget.ImageView;

import org.json.JSONObject;

/** Callbacks through which other classes reach the hosting {@code MainActivity}. */
public interface ActivityHost {
    Activity getActivity();
    String getDisplayName();
    String getAccountId();
    void dispatchEvent(String eventName, JSONObject data, JsonCallback2 cb);
    void loadImage(ImageView into, String url);
    boolean isReady();
}
