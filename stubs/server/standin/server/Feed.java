/*
 * The feed side of /api/community for the signed-in user (uid): posts and other content, their
 * reactions, comments, translations, reports and the user's feed preferences.
 *   GET  search&q=            {people, posts, groups, events, marketplace}: profiles whose name and
 *                             visible content whose title or body holds q (case-insensitive)
 *   GET  entity&id=           {entity} when the user may see it, else 404
 *   GET  commentReactions&entity=   {items:[{id, mine, total, counts}]} for the entity's comments
 *   POST create {kind, title, body, media, mediaType, scope, parent, options, date, price, location,
 *                category, …}   a new entity owned by the user, in the group or page parent names
 *                (other fields go to its meta)
 *   POST edit {id, body[, linkPreviewDisabled]}   the owner changes the text
 *   POST delete {id}          the owner (or an admin) marks the entity deleted
 *   POST report {id, body}    a report for the moderators
 *   POST edge {kind: react, id, value}   on content or a message of the user's: the same reaction
 *        again takes it back, another replaces it
 *   POST edge {kind: vote, id, value}    a vote on a poll, value the option's index: one per user
 *        and poll, another option replaces it (the snapshot's vote edges give the counts)
 *   POST feedPreference {kind: feed_hide|feed_snooze, id[, remove]}   toggles the private edge
 *        (with remove, only drops it)
 *   POST comment {id, body, parent}      a comment (or a reply) on a visible entity
 *   POST commentAction {action: edit|delete|hide|unhide|report, id, body, reason, detail}
 *        the owner edits or deletes; others hide (for themselves) or report
 *   POST commentReact {id, value}        toggles the user's reaction: {item:{id, mine, total, counts}}
 *   POST translateContent {id, kind: post|comment, language}   {text}: the body, word by word
 *        through a small glossary (ar, en, fr), unknown words kept
 * Comments a user hid are kept per user (comment_hide edges) and come back flagged hidden:1 in
 * that user's snapshot. Refusals answer {"error": …} with 400, 403 or 404.
 */
package standin.server;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Feed extends OpHandler {
    private static final String[] REACTIONS = {"like", "love", "care", "haha", "wow", "sad", "angry"};
    // The glossary rows: Arabic, English, French.
    private static final String[][] GLOSSARY = {
            {"مرحبا", "hello", "bonjour"}, {"شكرا", "thanks", "merci"}, {"صديق", "friend", "ami"},
            {"أصدقاء", "friends", "amis"}, {"صباح", "morning", "matin"}, {"جميل", "beautiful", "beau"},
            {"اليوم", "today", "aujourd’hui"}, {"الجميع", "everyone", "tout le monde"}};
    private static final Map<String, String> SEARCH_SECTIONS = Map.of(
            "post", "posts", "video", "posts", "poll", "posts", "group", "groups", "event", "events", "listing", "marketplace");

    Feed(Store store) {
        super(store);
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        String id = call.param("id");
        switch (op) {
            case "search":
                return search(uid, call.param("q").trim().toLowerCase(Locale.ROOT));
            case "entity":
                return Json.of("entity", Json.copy(visibleEntity(uid, id)));
            case "commentReactions": {
                JSONArray items = new JSONArray();
                for (JSONObject comment : store.comments) {
                    if (comment.optString("entity").equals(call.param("entity"))) {
                        items.put(reactionSummary(uid, comment.optString("id")));
                    }
                }
                return Json.of("items", items);
            }
            case "create":
                return create(uid, call);
            case "edit": {
                JSONObject entity = ownEntity(uid, id);
                String body = call.param("body").trim();
                if (body.isEmpty() && entity.optString("media").isEmpty()) {
                    throw new Refused(400, "Write something first");
                }
                entity.put("body", body).put("edited", 1);
                if (!call.param("linkPreviewDisabled").isEmpty()) {
                    JSONObject meta = entity.optJSONObject("meta");
                    if (meta == null) {
                        meta = new JSONObject();
                        entity.put("meta", meta);
                    }
                    meta.put("linkPreviewDisabled", Boolean.parseBoolean(call.param("linkPreviewDisabled")));
                }
                return Json.of("ok", true);
            }
            case "delete": {
                JSONObject entity = visibleEntity(uid, id);
                if (!uid.equals(entity.optString("owner")) && !Admin.isAdmin(store, uid)) {
                    throw new Refused(403, "Only the author can delete this");
                }
                entity.put("deleted", 1);
                return Json.of("ok", true);
            }
            case "report": {
                visibleEntity(uid, id);
                String body = call.param("body").trim();
                if (body.isEmpty()) {
                    throw new Refused(400, "Say what is wrong");
                }
                store.reports.add(Json.of("id", Store.randomToken(9), "reporter", uid, "kind", "entity", "target", id,
                        "body", body, "created", System.currentTimeMillis()));
                return Json.of("ok", true);
            }
            case "edge": {
                if (call.param("kind").equals("vote")) {
                    return vote(uid, id, call.param("value"));
                }
                if (!call.param("kind").equals("react")) {
                    return null;
                }
                String value = call.param("value");
                if (!java.util.Arrays.asList(REACTIONS).contains(value)) {
                    throw new Refused(400, "Unknown reaction");
                }
                // A message takes reactions from the two people in it, content from those who see it.
                JSONObject message = store.messages.stream().filter(m -> m.optString("id").equals(id)).findFirst().orElse(null);
                if (message == null) {
                    visibleEntity(uid, id);
                } else if (!uid.equals(message.optString("sender")) && !uid.equals(message.optString("recipient"))) {
                    throw new Refused(404, "Message unavailable");
                }
                JSONObject edge = edge(uid, id, "react");
                if (edge != null && edge.optString("value").equals(value)) {
                    store.edges.remove(edge);
                } else if (edge != null) {
                    edge.put("value", value);
                } else {
                    store.edges.add(Json.of("actor", uid, "target", id, "kind", "react", "value", value, "created", System.currentTimeMillis()));
                }
                return Json.of("ok", true);
            }
            case "feedPreference": {
                String kind = call.param("kind");
                if (!kind.equals("feed_hide") && !kind.equals("feed_snooze")) {
                    throw new Refused(400, "Unknown preference");
                }
                if (id.isEmpty()) {
                    throw new Refused(400, "Nothing to hide");
                }
                JSONObject edge = edge(uid, id, kind);
                if (edge != null) {
                    store.edges.remove(edge);
                } else if (!Boolean.parseBoolean(call.param("remove"))) {
                    store.edges.add(Json.of("actor", uid, "target", id, "kind", kind, "value", "", "created", System.currentTimeMillis()));
                }
                return Json.of("ok", true);
            }
            case "comment": {
                JSONObject entity = visibleEntity(uid, id);
                String body = call.param("body").trim();
                if (body.isEmpty() || body.length() > 2000) {
                    throw new Refused(400, "Write a comment between 1 and 2000 characters");
                }
                String parent = call.param("parent");
                if (!parent.isEmpty() && store.comments.stream().noneMatch(c -> c.optString("id").equals(parent)
                        && c.optString("entity").equals(id))) {
                    throw new Refused(404, "The comment you reply to is gone");
                }
                JSONObject comment = Json.of("id", "c" + Store.randomToken(9), "entity", id, "owner", uid, "body", body,
                        "parent", parent, "deleted", 0, "edited", 0, "created", System.currentTimeMillis());
                store.comments.add(comment);
                if (!uid.equals(entity.optString("owner"))) {
                    JSONObject me = store.profiles.get(uid);
                    store.notices.add(Json.of("id", Store.randomToken(9), "user", entity.optString("owner"), "kind", "comment",
                            "actor", uid, "name", me == null ? "" : me.optString("name"), "target", id, "body", "commented on your post",
                            "seen", 0, "dismissed", 0, "created", System.currentTimeMillis()));
                }
                return Json.of("ok", true, "comment", Json.copy(comment));
            }
            case "commentAction":
                return commentAction(uid, call.param("action"), comment(uid, id), call);
            case "commentReact": {
                JSONObject comment = comment(uid, id);
                String value = call.param("value");
                if (!java.util.Arrays.asList(REACTIONS).contains(value) || comment.optInt("deleted") == 1) {
                    throw new Refused(400, "Unknown reaction");
                }
                JSONObject edge = edge(uid, id, "comment_react");
                if (edge != null && edge.optString("value").equals(value)) {
                    store.edges.remove(edge);
                } else if (edge != null) {
                    edge.put("value", value);
                } else {
                    store.edges.add(Json.of("actor", uid, "target", id, "kind", "comment_react", "value", value, "created", System.currentTimeMillis()));
                }
                return Json.of("item", reactionSummary(uid, id));
            }
            case "translateContent": {
                JSONObject source = call.param("kind").equals("comment") ? comment(uid, id) : visibleEntity(uid, id);
                return Json.of("text", translate(source.optString("body"), call.param("language")), "language", call.param("language"));
            }
            default:
                return null;
        }
    }

    private JSONObject search(String uid, String q) {
        JSONObject reply = Json.of("people", new JSONArray(), "posts", new JSONArray(), "groups", new JSONArray(),
                "events", new JSONArray(), "marketplace", new JSONArray());
        if (q.isEmpty()) {
            return reply;
        }
        for (JSONObject profile : store.profiles.values()) {
            if (profile.optString("name").toLowerCase(Locale.ROOT).contains(q)) {
                Json.add(reply.optJSONArray("people"), profile);
            }
        }
        for (int i = store.entities.size() - 1; i >= 0; i--) {
            JSONObject entity = store.entities.get(i);
            String section = SEARCH_SECTIONS.get(entity.optString("kind"));
            if (section != null && entity.optInt("deleted") != 1 && visible(uid, entity)
                    && (entity.optString("title") + "\n" + entity.optString("body")).toLowerCase(Locale.ROOT).contains(q)) {
                Json.add(reply.optJSONArray(section), entity);
            }
        }
        return reply;
    }

    // One vote per member and poll: the option's index; another option moves the vote.
    private JSONObject vote(String uid, String id, String value) throws Refused, JSONException {
        JSONObject poll = visibleEntity(uid, id);
        JSONObject meta = poll.optJSONObject("meta");
        JSONArray options = meta == null ? null : meta.optJSONArray("options");
        if (!poll.optString("kind").equals("poll") || options == null) {
            throw new Refused(400, "This is not a poll");
        }
        if (!value.matches("\\d{1,2}") || Integer.parseInt(value) >= options.length()) {
            throw new Refused(400, "Unknown option");
        }
        JSONObject edge = edge(uid, id, "vote");
        if (edge != null) {
            edge.put("value", value);
        } else {
            store.edges.add(Json.of("actor", uid, "target", id, "kind", "vote", "value", value, "created", System.currentTimeMillis()));
        }
        return Json.of("ok", true);
    }

    private JSONObject create(String uid, Call call) throws Refused, JSONException {
        String kind = call.param("kind");
        if (kind.isEmpty() || kind.equals("page")) {
            return null;
        }
        JSONObject body = call.json();
        String title = call.param("title").trim();
        String text = call.param("body").trim();
        if (title.isEmpty() && text.isEmpty() && call.param("media").isEmpty()) {
            throw new Refused(400, "Add content first");
        }
        String scope = call.param("scope").isEmpty() ? "public" : call.param("scope");
        JSONObject meta = new JSONObject();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!java.util.Set.of("op", "kind", "title", "body", "media", "mediaType", "scope", "parent").contains(key)) {
                meta.put(key, body.get(key));
            }
        }
        // A narrowed audience (the composer's audienceMode): the friends it names, or the members
        // the close-friends list or another list of the user's has now; visible drops excluded ones.
        String mode = body.optString("audienceMode");
        JSONArray audience = mode.equals("custom") ? body.optJSONArray("audienceInclude") : null;
        if (mode.equals("close_friends") || mode.equals("list")) {
            String listId = mode.equals("list") ? body.optString("audienceListId") : "close:" + uid;
            for (JSONObject list : store.friendLists.getOrDefault(uid, java.util.List.of())) {
                if (list.optString("id").equals(listId)) {
                    audience = list.optJSONArray("members");
                }
            }
            if (audience == null) {
                throw new Refused(400, "Choose an existing friend list");
            }
        }
        JSONObject entity = Json.of("id", kind + "-" + Store.randomToken(9), "kind", kind, "owner", uid, "title", title,
                "body", text, "media", call.param("media"), "mediaType", call.param("mediaType"), "scope", scope, "parent", call.param("parent"),
                "meta", meta, "deleted", 0, "created", System.currentTimeMillis());
        if (audience != null) {
            entity.put("audience", new JSONArray(audience.toString()));
        }
        store.entities.add(entity);
        return Json.of("ok", true, "entity", Json.copy(entity));
    }

    private JSONObject commentAction(String uid, String action, JSONObject comment, Call call) throws Refused, JSONException {
        String id = comment.optString("id");
        boolean mine = uid.equals(comment.optString("owner"));
        switch (action) {
            case "edit": {
                String body = call.param("body").trim();
                if (!mine) {
                    throw new Refused(403, "Only the author can edit this comment");
                }
                if (body.isEmpty() || body.length() > 2000) {
                    throw new Refused(400, "Write a comment between 1 and 2000 characters");
                }
                comment.put("body", body).put("edited", 1);
                return Json.of("ok", true, "comment", Json.copy(comment));
            }
            case "delete":
                if (!mine) {
                    throw new Refused(403, "Only the author can delete this comment");
                }
                comment.put("deleted", 1);
                return Json.of("ok", true);
            case "hide":
                if (edge(uid, id, "comment_hide") == null) {
                    store.edges.add(Json.of("actor", uid, "target", id, "kind", "comment_hide", "value", "", "created", System.currentTimeMillis()));
                }
                return Json.of("ok", true);
            case "unhide": {
                JSONObject edge = edge(uid, id, "comment_hide");
                if (edge != null) {
                    store.edges.remove(edge);
                }
                return Json.of("ok", true);
            }
            case "report":
                if (mine) {
                    throw new Refused(400, "You cannot report your own comment");
                }
                store.reports.add(Json.of("id", Store.randomToken(9), "reporter", uid, "kind", "comment", "target", id,
                        "reason", call.param("reason"), "body", call.param("detail").trim(), "created", System.currentTimeMillis()));
                return Json.of("ok", true);
            default:
                throw new Refused(400, "Unknown action");
        }
    }

    // The comment rows of the user's snapshot: those the user hid carry hidden:1.
    JSONObject commentFor(String uid, JSONObject comment) {
        JSONObject copy = Json.copy(comment);
        if (edge(uid, comment.optString("id"), "comment_hide") != null) {
            try {
                copy.put("hidden", 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copy;
    }

    private JSONObject reactionSummary(String uid, String commentId) throws JSONException {
        JSONObject counts = new JSONObject();
        String mine = "";
        int total = 0;
        for (JSONObject edge : store.edges) {
            if (edge.optString("kind").equals("comment_react") && commentId.equals(edge.optString("target"))) {
                counts.put(edge.optString("value"), counts.optInt(edge.optString("value")) + 1);
                total++;
                if (uid.equals(edge.optString("actor"))) {
                    mine = edge.optString("value");
                }
            }
        }
        return Json.of("id", commentId, "mine", mine, "total", total, "counts", counts);
    }

    private String translate(String text, String language) {
        int to = language.equals("ar") ? 0 : language.equals("fr") ? 2 : 1;
        StringBuilder out = new StringBuilder();
        java.util.regex.Matcher words = java.util.regex.Pattern.compile("[\\p{L}’']+|[^\\p{L}’']+").matcher(text);
        while (words.find()) {
            String word = words.group();
            String lower = word.toLowerCase(Locale.ROOT);
            String translated = word;
            for (String[] row : GLOSSARY) {
                if (java.util.Arrays.asList(row).contains(lower)) {
                    translated = Character.isUpperCase(word.charAt(0)) && to != 0
                            ? Character.toUpperCase(row[to].charAt(0)) + row[to].substring(1) : row[to];
                }
            }
            out.append(translated);
        }
        return out.toString();
    }

    boolean visible(String uid, JSONObject entity) {
        String owner = entity.optString("owner");
        switch (entity.optString("scope", "public")) {
            case "private":
                return owner.equals(uid);
            case "friends":
                // Friends are those whose requests both ways stand; a request alone is not friendship.
                // A narrowed audience (create) shows it to the friends it holds and none it excludes.
                JSONObject meta = entity.optJSONObject("meta");
                return owner.equals(uid) || edge(uid, owner, "friend") != null && edge(owner, uid, "friend") != null
                        && (!entity.has("audience") || holds(entity.optJSONArray("audience"), uid))
                        && !holds(meta == null ? null : meta.optJSONArray("audienceExclude"), uid);
            default:
                return true;
        }
    }

    private static boolean holds(JSONArray ids, String id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (id.equals(ids.optString(i))) {
                return true;
            }
        }
        return false;
    }

    JSONObject visibleEntity(String uid, String id) throws Refused {
        for (JSONObject entity : store.entities) {
            if (entity.optString("id").equals(id) && entity.optInt("deleted") != 1 && visible(uid, entity)) {
                return entity;
            }
        }
        throw new Refused(404, "Content unavailable");
    }

    private JSONObject ownEntity(String uid, String id) throws Refused {
        JSONObject entity = visibleEntity(uid, id);
        if (!uid.equals(entity.optString("owner"))) {
            throw new Refused(403, "Only the author can edit this");
        }
        return entity;
    }

    private JSONObject comment(String uid, String id) throws Refused {
        for (JSONObject comment : store.comments) {
            if (comment.optString("id").equals(id)) {
                visibleEntity(uid, comment.optString("entity"));
                return comment;
            }
        }
        throw new Refused(404, "This comment is gone");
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
