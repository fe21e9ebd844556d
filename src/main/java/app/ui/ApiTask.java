/*
 * JsonRequest that sends a JSON payload to one of two API paths through the activity's apiClient
 * and returns the parsed reply. Modes 0 and 1 post to the community endpoint and, either way,
 * queue a MainActivityTask on the main handler afterwards. Any other mode posts to the admin
 * notifications endpoint with no follow-up task.
 */
package app.ui;

import android.os.Handler;

import com.draverio.app.MainActivity;

import java.io.IOException;

import org.json.JSONObject;

public final class ApiTask implements JsonRequest {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject payload;

    public ApiTask(MainActivity activity, JSONObject payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public JSONObject run() throws IOException {
        switch (mode) {
            case 0: {
                JSONObject payload = this.payload;
                MainActivity activity = this.activity;
                Handler handler = activity.mainHandler;
                // The task is posted from finally, so it runs whether the request returns or
                // throws IOException; code 18 here and 19 for mode 1 select what the activity does
                // next.
                try {
                    return activity.apiClient.request("/api/community", payload);
                } finally {
                    handler.post(new MainActivityTask(activity, 18));
                }
            }
            case 1: {
                JSONObject payload = this.payload;
                MainActivity activity = this.activity;
                Handler handler = activity.mainHandler;
                try {
                    return activity.apiClient.request("/api/community", payload);
                } finally {
                    handler.post(new MainActivityTask(activity, 19));
                }
            }
            default: {
                // No task is queued for this path; only the reply or the exception reaches the
                // caller.
                return this.activity.apiClient.request("/api/admin/notifications", this.payload);
            }
        }
    }
}
