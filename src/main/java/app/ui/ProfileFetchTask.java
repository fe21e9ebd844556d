/*
 * Fetches JSON from endpoint through the activity's apiClient and hands the outcome to a
 * MessagesLoadedTask posted on the activity's mainHandler. Besides that handoff the task does
 * nothing: requestId, page, query, container, token and the three flags travel unchanged into
 * MessagesLoadedTask alongside the data or the error.
 */
package app.ui;

import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ProfileFetchTask implements Runnable {
    public final MainActivity activity;
    public final String endpoint;
    public final int requestId;
    public final int page;
    public final String query;
    public final LinearLayout container;
    public final boolean refresh;
    public final boolean append;
    public final String token;
    public final boolean allowCache;

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        String endpoint = this.endpoint;
        int requestId = this.requestId;
        int page = this.page;
        String query = this.query;
        LinearLayout container = this.container;
        boolean refresh = this.refresh;
        boolean append = this.append;
        String token = this.token;
        boolean allowCache = this.allowCache;
        boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
        Exception error = null;
        JSONObject data = null;
        // Any exception from the fetch is caught and passed on as error with data left null, so
        // failures never escape run and a MessagesLoadedTask is posted in every case; if getJson
        // returns null without throwing, both values arrive as null.
        try {
            data = activity.apiClient.getJson(endpoint, null);
        } catch (Exception e) {
            error = e;
        }
        activity.mainHandler.post(new MessagesLoadedTask(activity, requestId, page, query, container, error, refresh, append, data, token, allowCache));
    }

    public ProfileFetchTask(MainActivity activity, String endpoint, int requestId, int page,
            String query, LinearLayout container, boolean refresh, boolean append,
            String token, boolean allowCache) {
        this.activity = activity;
        this.endpoint = endpoint;
        this.requestId = requestId;
        this.page = page;
        this.query = query;
        this.container = container;
        this.refresh = refresh;
        this.append = append;
        this.token = token;
        this.allowCache = allowCache;
    }
}
