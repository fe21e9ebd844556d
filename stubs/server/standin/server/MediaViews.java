/*
 * /api/community ops of videos: the player sends mediaView after three seconds of play, and a
 * card asks for the count:
 *   POST mediaView {id}   counts the user's view of content they see (once per user); answers
 *                         {ok, views}
 *   POST mediaStats {id}  {ok, views}: the count so far
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MediaViews extends OpHandler {
    private final Feed feed;

    MediaViews(Store store, Feed feed) {
        super(store);
        this.feed = feed;
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        if (!op.equals("mediaView") && !op.equals("mediaStats")) {
            return null;
        }
        JSONObject entity = feed.visibleEntity(uid, call.param("id"));
        JSONObject meta = entity.optJSONObject("meta");
        if (op.equals("mediaStats")) {
            return Json.of("ok", true, "views", meta == null ? 0 : meta.optInt("views"));
        }
        if (meta == null) {
            meta = new JSONObject();
            entity.put("meta", meta);
        }
        JSONArray viewers = meta.optJSONArray("viewers");
        if (viewers == null) {
            viewers = new JSONArray();
            meta.put("viewers", viewers);
        }
        boolean seen = false;
        for (int i = 0; i < viewers.length(); i++) {
            seen |= uid.equals(viewers.optString(i));
        }
        if (!seen) {
            viewers.put(uid);
        }
        meta.put("views", viewers.length());
        return Json.of("ok", true, "views", viewers.length());
    }
}
