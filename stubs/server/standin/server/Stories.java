/*
 * /api/community ops on stories (entities of kind story) the user may see:
 *   POST storyView {id}           records the user as a viewer, once (the owner is not counted);
 *                                 answers {ok, views}
 *   POST storyReply {id, body}    a chat message from the user to the story's owner, in their thread
 *   GET  storyPeople&id=          for the owner: {people:[{id, name, avatar}]}, who viewed it
 */
package standin.server;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Stories extends OpHandler {
    private final Feed feed;
    private final Chat chat;
    // Story id -> its viewers, in the order they came.
    private final Map<String, Set<String>> viewers = new HashMap<>();

    Stories(Store store, Feed feed, Chat chat) {
        super(store);
        this.feed = feed;
        this.chat = chat;
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        if (!op.equals("storyView") && !op.equals("storyReply") && !op.equals("storyPeople")) {
            return null;
        }
        JSONObject story = feed.visibleEntity(uid, call.param("id"));
        if (!story.optString("kind").equals("story")) {
            throw new Refused(404, "Story unavailable");
        }
        String owner = story.optString("owner");
        Set<String> seen = viewers.computeIfAbsent(story.optString("id"), id -> new LinkedHashSet<>());
        switch (op) {
            case "storyView":
                if (!uid.equals(owner)) {
                    seen.add(uid);
                }
                return Json.of("ok", true, "views", seen.size());
            case "storyReply": {
                String error = chat.send(uid, owner, call.param("body"), "", "", "");
                if (error != null) {
                    throw new Refused(400, error);
                }
                return Json.of("ok", true);
            }
            default: {
                if (!uid.equals(owner)) {
                    throw new Refused(403, "Only the author sees who viewed this");
                }
                JSONArray people = new JSONArray();
                for (String viewer : seen) {
                    JSONObject profile = store.profiles.getOrDefault(viewer, new JSONObject());
                    people.put(Json.of("id", viewer, "name", profile.optString("name"), "avatar", profile.optString("avatar")));
                }
                return Json.of("people", people);
            }
        }
    }
}
