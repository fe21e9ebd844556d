/*
 * /api/community ops the post composer's audience options load:
 *   GET socialExtras   {friends: [{id, name, avatar}] (both friend edges there), lists: [] (no
 *                      friend lists are kept), gifs: [] (no GIF library)}
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Composer extends OpHandler {
    Composer(Store store) {
        super(store);
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        if (!op.equals("socialExtras") || !call.method.equals("GET")) {
            return null;
        }
        JSONArray friends = new JSONArray();
        for (JSONObject edge : store.edges) {
            String other = edge.optString("target");
            if (uid.equals(edge.optString("actor")) && edge.optString("kind").equals("friend") && friendOf(other, uid)) {
                JSONObject profile = store.profiles.get(other);
                if (profile != null) {
                    friends.put(Json.of("id", other, "name", profile.optString("name"), "avatar", profile.optString("avatar")));
                }
            }
        }
        return Json.of("friends", friends, "lists", new JSONArray(), "gifs", new JSONArray());
    }

    private boolean friendOf(String actor, String target) {
        for (JSONObject edge : store.edges) {
            if (actor.equals(edge.optString("actor")) && target.equals(edge.optString("target")) && edge.optString("kind").equals("friend")) {
                return true;
            }
        }
        return false;
    }
}
