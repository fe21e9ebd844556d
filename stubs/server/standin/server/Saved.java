/*
 * /api/community saved-item ops (the user's own, private edges):
 *   POST edge {kind: saved, id}   saves content the user sees, or unsaves it (a saved edge whose
 *                                 value is the collection id, "" for none)
 *   POST savedCollection {action: create, name}       a saved_collection edge: target the new
 *                                                     collection id, value its name
 *                        {action: rename, id, name}   renames the user's collection id
 *                        {action: move, target, collection}   puts a saved item in a collection
 *                                                     of the user ("" for none)
 *                        {action: remove, id}         drops the collection; its items stay saved
 *   GET  op=saved                 {entities, edges}: what the user saved (newest save first) that
 *                                 they may still see, with their saved and saved_collection edges
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Saved extends OpHandler {
    private final Feed feed;

    Saved(Store store, Feed feed) {
        super(store);
        this.feed = feed;
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        if (op.equals("saved")) {
            JSONArray entities = new JSONArray();
            JSONArray edges = new JSONArray();
            for (int i = store.edges.size() - 1; i >= 0; i--) {
                JSONObject edge = store.edges.get(i);
                if (!uid.equals(edge.optString("actor")) || !edge.optString("kind").startsWith("saved")) {
                    continue;
                }
                edges.put(Json.copy(edge));
                if (edge.optString("kind").equals("saved")) {
                    try {
                        entities.put(Json.copy(feed.visibleEntity(uid, edge.optString("target"))));
                    } catch (Refused gone) {
                        // Deleted or no longer visible: left out of the list.
                    }
                }
            }
            return Json.of("entities", entities, "edges", edges);
        }
        if (op.equals("edge") && call.param("kind").equals("saved")) {
            String id = call.param("id");
            feed.visibleEntity(uid, id);
            JSONObject saved = edge(uid, id, "saved");
            if (saved != null) {
                store.edges.remove(saved);
            } else {
                store.edges.add(Json.of("actor", uid, "target", id, "kind", "saved", "value", "", "created", System.currentTimeMillis()));
            }
            return Json.of("ok", true);
        }
        if (!op.equals("savedCollection")) {
            return null;
        }
        String name = call.param("name").trim();
        switch (call.param("action")) {
            case "create":
                if (name.isEmpty()) {
                    throw new Refused(400, "Name the collection");
                }
                store.edges.add(Json.of("actor", uid, "target", "collection-" + Store.randomToken(9), "kind", "saved_collection",
                        "value", name, "created", System.currentTimeMillis()));
                return Json.of("ok", true);
            case "rename":
                if (name.isEmpty()) {
                    throw new Refused(400, "Name the collection");
                }
                collection(uid, call.param("id")).put("value", name);
                return Json.of("ok", true);
            case "move": {
                JSONObject saved = edge(uid, call.param("target"), "saved");
                if (saved == null) {
                    throw new Refused(404, "This item is not saved");
                }
                String into = call.param("collection");
                if (!into.isEmpty()) {
                    collection(uid, into);
                }
                saved.put("value", into);
                return Json.of("ok", true);
            }
            case "remove": {
                String id = call.param("id");
                store.edges.remove(collection(uid, id));
                for (JSONObject edge : store.edges) {
                    if (uid.equals(edge.optString("actor")) && edge.optString("kind").equals("saved") && id.equals(edge.optString("value"))) {
                        edge.put("value", "");
                    }
                }
                return Json.of("ok", true);
            }
            default:
                throw new Refused(400, "Unknown action");
        }
    }

    private JSONObject collection(String uid, String id) throws Refused {
        JSONObject found = edge(uid, id, "saved_collection");
        if (found == null) {
            throw new Refused(404, "Collection unavailable");
        }
        return found;
    }

    private JSONObject edge(String actor, String target, String kind) {
        for (JSONObject edge : store.edges) {
            if (actor.equals(edge.optString("actor")) && target.equals(edge.optString("target")) && kind.equals(edge.optString("kind"))) {
                return edge;
            }
        }
        return null;
    }
}
