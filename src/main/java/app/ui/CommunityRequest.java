/*
 * Issues one community API call through the activity's shared client and returns the parsed JSON
 * reply. Mode 0 posts with no body, and op and id travel in the query string. Any other mode posts
 * a translateContent body in the activity's current language. run declares IOException and returns
 * the reply directly, so it waits for the whole network round trip.
 */
package app.ui;

import android.net.Uri;

import com.draverio.app.MainActivity;

import app.io.ApiClient;

import java.io.IOException;

import org.json.JSONObject;

public final class CommunityRequest implements JsonRequest {
    public final int mode;
    public final MainActivity activity;
    public final String op;
    public final String targetId;

    public CommunityRequest(MainActivity activity, String op, String targetId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.op = op;
        this.targetId = targetId;
    }

    @Override
    public final JSONObject run() throws IOException {
        switch (this.mode) {
            case 0:
                // The id is URI-encoded so characters such as & or = cannot split the query, while
                // op is appended exactly as given.
                return this.activity.apiClient.postJson("/api/community?op=" + this.op + "&id=" + Uri.encode(this.targetId), null);
            default:
                ApiClient client = this.activity.apiClient;
                String language = this.activity.languageCode;
                // In this mode the fields change meaning: op carries the content id and targetId
                // carries the kind. The array is built as alternating key and value entries.
                Object[] params = new Object[8];
                params[0] = "op";
                params[1] = "translateContent";
                params[2] = "id";
                params[3] = this.op;
                params[4] = "kind";
                params[5] = this.targetId;
                params[6] = "language";
                params[7] = language;
                return client.postJson("/api/community", MainActivity.jsonOf(params));
        }
    }
}
