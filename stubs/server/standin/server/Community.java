/*
 * /api/community for the signed-in user (401 without a valid wetalk-session). A GET (or an empty
 * POST) without an op answers the state snapshot the app keeps as MainActivity.currentUser:
 *   uid, profiles (every public profile), entities (those the user may see: public ones, their
 *   own, and friends-only ones of friends in their audience: Feed.visible), edges (all but other
 *   users' private kinds), comments on those entities, messages sent or received, notices
 *   addressed to the user (not dismissed), preferences, contact, and groupManagement (for groups
 *   the user owns or moderates: the member, join_request and group_moderator edges).
 * Ops are added as the jobs need them; others answer 404.
 */
package standin.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Community {
    // Edge kinds only their actor sees.
    private static final Set<String> PRIVATE_EDGES = new HashSet<>(Arrays.asList(
            "saved", "saved_collection", "feed_hide", "feed_snooze", "block", "comment_hide"));
    private static final Set<String> GROUP_EDGES = new HashSet<>(Arrays.asList(
            "member", "join_request", "group_moderator"));

    private final Store store;
    private final Chat chat;
    final Social social;
    private final Feed feed;
    final Live live;
    private final Saved saved;
    private final Composer composer;
    private final MediaViews mediaViews;
    final Admin admin;
    private final Stories stories;
    private final Settings settings;

    Community(Store store, Calls calls) {
        this.store = store;
        this.chat = new Chat(store);
        this.social = new Social(store);
        this.feed = new Feed(store);
        this.live = new Live(store);
        this.saved = new Saved(store, feed);
        this.composer = new Composer(store);
        this.mediaViews = new MediaViews(store, feed);
        this.admin = new Admin(store, calls.calls);
        this.stories = new Stories(store, feed, chat);
        this.settings = new Settings(store);
    }

    void handle(Call call) throws IOException {
        String op = call.param("op");
        String uid;
        JSONObject reply = null;
        synchronized (store) {
            uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
            if (uid != null && op.isEmpty()) {
                reply = snapshot(uid);
            }
        }
        if (uid == null) {
            call.fail(401, "Sign in required");
        } else if (reply == null && chat.handle(call, uid, op)) {
            return;
        } else if (reply == null && social.handle(call, uid, op)) {
            return;
        } else if (reply == null && feed.handle(call, uid, op)) {
            return;
        } else if (reply == null && live.handle(call, uid, op)) {
            return;
        } else if (reply == null && saved.handle(call, uid, op)) {
            return;
        } else if (reply == null && composer.handle(call, uid, op)) {
            return;
        } else if (reply == null && mediaViews.handle(call, uid, op)) {
            return;
        } else if (reply == null && admin.handle(call, uid, op)) {
            return;
        } else if (reply == null && stories.handle(call, uid, op)) {
            return;
        } else if (reply == null && settings.handle(call, uid, op)) {
            return;
        } else if (reply == null) {
            StandInServer.log("unmatched op " + call.method + " " + call.host + call.path + " op=" + op);
            call.fail(404, "Unknown op: " + op);
        } else {
            call.reply(200, reply);
        }
    }

    JSONObject snapshot(String uid) {
        JSONArray profiles = new JSONArray();
        for (JSONObject profile : store.profiles.values()) {
            Json.add(profiles, profile);
        }
        JSONArray entities = new JSONArray();
        Set<String> seen = new HashSet<>();
        // Newest first.
        List<JSONObject> rows = store.entities;
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject entity = rows.get(i);
            if (feed.visible(uid, entity)) {
                Json.add(entities, entity);
                seen.add(entity.optString("id"));
            }
        }
        JSONArray edges = new JSONArray();
        for (JSONObject edge : store.edges) {
            if (uid.equals(edge.optString("actor")) || !PRIVATE_EDGES.contains(edge.optString("kind"))) {
                Json.add(edges, edge);
            }
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : store.comments) {
            if (seen.contains(comment.optString("entity"))) {
                comments.put(feed.commentFor(uid, comment));
            }
        }
        JSONArray messages = new JSONArray();
        for (JSONObject message : store.messages) {
            if (uid.equals(message.optString("sender")) || uid.equals(message.optString("recipient"))) {
                Json.add(messages, message);
            }
        }
        JSONArray notices = new JSONArray();
        for (int i = store.notices.size() - 1; i >= 0; i--) {
            JSONObject notice = store.notices.get(i);
            if (uid.equals(notice.optString("user")) && notice.optInt("dismissed") != 1) {
                Json.add(notices, notice);
            }
        }
        JSONArray groupManagement = new JSONArray();
        for (JSONObject entity : store.entities) {
            String id = entity.optString("id");
            if (entity.optString("kind").equals("group")
                    && (uid.equals(entity.optString("owner")) || store.edges.stream().anyMatch(edge ->
                    edge.optString("kind").equals("group_moderator") && uid.equals(edge.optString("actor")) && id.equals(edge.optString("target"))))) {
                JSONArray groupEdges = new JSONArray();
                for (JSONObject edge : store.edges) {
                    if (id.equals(edge.optString("target")) && GROUP_EDGES.contains(edge.optString("kind"))) {
                        Json.add(groupEdges, edge);
                    }
                }
                groupManagement.put(Json.of("id", id, "edges", groupEdges));
            }
        }
        return Json.of("uid", uid, "profiles", profiles, "entities", entities, "edges", edges,
                "comments", comments, "messages", messages, "notices", notices,
                "preferences", Json.copy(store.preferences.get(uid)), "contact", Json.copy(store.contacts.get(uid)),
                "groupManagement", groupManagement);
    }
}
