/*
 * The people, groups and pages side of the stand-in backend, as the app's social jobs use it.
 * Community ops (POST /api/community, the signed-in user is uid):
 *   friend {id[, action: accept|reject|remove]}: without an action (or accept) a friend edge from
 *     the user to id (a request, or the acceptance of id's request; id gets a "friend" notice);
 *     reject drops id's request, remove drops both edges; accept and reject clear request_pending
 *     on id's notice to the user;
 *   edge {kind: follow|member|rsvp|interested, id}: follow toggles a follow edge; member leaves a
 *     group the user is in, withdraws a pending join request, or joins (a join_request when the
 *     group's meta asks for approval and the user does not own it); rsvp and interested toggle
 *     the user's edge of that kind on an event;
 *   block {id}: toggles a block edge;
 *   profile {name, city, bio, avatar, cover}: the user's own profile (a name is required);
 *   pageSocial {id, kind: like, enabled}: sets or drops the page_like edge;
 *   groupModerate {id, hidden}: a group's owner or moderator hides or restores content posted in it;
 *   GET groupReview&id=[&before=&beforeId=]: for the group's owner or moderators, the content
 *     hidden in it, newest first, 10 a page: {items:[{id, kind, author, title, body, media, meta,
 *     canPreview (false for content shared with friends or privately)}], next{before, beforeId}};
 *   spaceSettings {id, title, body, category, approval}: a group's owner or moderator edits it;
 *   groupMember {id, member, action: approve|reject|remove|member|moderator}: a group's owner or
 *     moderator answers join requests and removes members; only the owner names moderators;
 *   create {kind: group, title, body, scope, category, approval}: a group its creator owns and is a
 *     member of (the owner's row in the member list); other kinds are left to Feed.
 * GET /api/community?op=reactionPeople&id=: {people:[{id, name, value: reaction}]}.
 * /api/pages (pages are entities of kind page; the team is kept as page_role edges, invitations
 * as page_invite edges, both from the member to the page with the role as value):
 *   GET without id: {invites:[{page_id, title}], pages: every page, managed: the user's pages},
 *     each page with the user's role ("owner", a team role, or "");
 *   GET ?id=: {page, role, stats{followers}, posts, followers, and for the page's team
 *     team[{user_id, name, role}] and comments (with the commenter's name)};
 *   POST create, settings, invite, role, removeAccess, acceptInvite, declineInvite, archivePost,
 *     restorePost, editPost, moderateComment; managing ops need the owner or an admin.
 * Errors answer {"error": …} with 400, 403 or 404.
 */
package standin.server;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Social extends OpHandler {
    static final String[] PAGE_ROLES = {"admin", "editor", "moderator"};

    Social(Store store) {
        super(store);
    }

    /**
     * The reply to a community op this class knows, or null for other ops. The caller holds the
     * store's lock.
     */
    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        String id = call.param("id");
        switch (op) {
            case "friend":
                return friend(uid, id, call.param("action"));
            case "edge":
                return edge(uid, id, call.param("kind"));
            case "block":
                requireProfile(id);
                if (!removeEdge(uid, id, "block")) {
                    addEdge(uid, id, "block", "");
                }
                return ok();
            case "profile":
                return profile(uid, call);
            case "pageSocial":
                page(id);
                if (!call.param("kind").equals("like")) {
                    throw new Refused(400, "Unknown kind");
                }
                removeEdge(uid, id, "page_like");
                if (Boolean.parseBoolean(call.param("enabled"))) {
                    addEdge(uid, id, "page_like", "");
                }
                return ok();
            case "groupModerate": {
                JSONObject content = entity(id);
                requireGroupRunner(uid, group(content.optString("parent")));
                content.put("moderation_state", Boolean.parseBoolean(call.param("hidden")) ? "hidden" : "visible");
                return ok();
            }
            case "groupReview":
                return groupReview(uid, group(id), call);
            case "spaceSettings": {
                JSONObject group = group(id);
                requireGroupRunner(uid, group);
                if (call.param("title").trim().isEmpty()) {
                    throw new Refused(400, "A name is required");
                }
                JSONObject meta = meta(group);
                meta.put("category", call.param("category"));
                meta.put("approval", Boolean.parseBoolean(call.param("approval")));
                group.put("title", call.param("title")).put("body", call.param("body")).put("meta", meta);
                return ok();
            }
            case "groupMember":
                return groupMember(uid, group(id), call.param("member"), call.param("action"));
            case "create": {
                if (!call.param("kind").equals("group")) {
                    return null;
                }
                if (call.param("title").trim().isEmpty()) {
                    throw new Refused(400, "A name is required");
                }
                // Like the other created content, the fields beyond these go to meta (category,
                // approval…).
                JSONObject meta = new JSONObject();
                for (Iterator<String> keys = call.json().keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!java.util.Set.of("op", "kind", "title", "body", "media", "mediaType", "scope").contains(key)) {
                        meta.put(key, call.json().get(key));
                    }
                }
                String scope = call.param("scope");
                JSONObject group = Json.of("id", "group-" + Store.randomToken(9), "kind", "group", "owner", uid,
                        "title", call.param("title").trim(), "body", call.param("body").trim(), "media", call.param("media"),
                        "scope", scope.equals("friends") || scope.equals("private") ? scope : "public",
                        "meta", meta, "verified", 0, "deleted", 0, "created", System.currentTimeMillis());
                store.entities.add(group);
                addEdge(uid, group.optString("id"), "member", "");
                return Json.of("ok", true, "entity", Json.copy(group));
            }
            case "reactionPeople": {
                JSONArray people = new JSONArray();
                for (JSONObject edge : store.edges) {
                    if (edge.optString("kind").equals("react") && id.equals(edge.optString("target"))) {
                        JSONObject person = store.profiles.get(edge.optString("actor"));
                        people.put(Json.of("id", edge.optString("actor"), "name", person == null ? "" : person.optString("name"),
                                "avatar", person == null ? "" : person.optString("avatar"), "value", edge.optString("value")));
                    }
                }
                return Json.of("people", people);
            }
            default:
                return null;
        }
    }

    private JSONObject friend(String uid, String id, String action) throws Refused, JSONException {
        requireProfile(id);
        if (id.equals(uid)) {
            throw new Refused(400, "You cannot befriend yourself");
        }
        switch (action) {
            case "":
            case "accept":
                if (!hasEdge(uid, id, "friend")) {
                    addEdge(uid, id, "friend", "");
                    answered(uid, id);
                    boolean accepted = hasEdge(id, uid, "friend");
                    JSONObject me = store.profiles.get(uid);
                    store.notices.add(Json.of("id", Store.randomToken(9), "user", id, "kind", "friend", "actor", uid,
                            "name", me.optString("name"), "avatar", me.optString("avatar"), "target", uid,
                            "body", accepted ? "accepted your friend request" : "sent you a friend request",
                            "request_pending", !accepted, "seen", 0, "dismissed", 0, "created", System.currentTimeMillis()));
                }
                return ok();
            case "reject":
                removeEdge(id, uid, "friend");
                answered(uid, id);
                return ok();
            case "remove":
                removeEdge(uid, id, "friend");
                removeEdge(id, uid, "friend");
                return ok();
            default:
                throw new Refused(400, "Unknown action");
        }
    }

    private JSONObject edge(String uid, String id, String kind) throws Refused, JSONException {
        switch (kind) {
            case "follow":
                if (!store.profiles.containsKey(id)) {
                    entity(id);
                }
                if (!removeEdge(uid, id, "follow")) {
                    addEdge(uid, id, "follow", "");
                }
                return ok();
            case "member": {
                JSONObject group = group(id);
                if (removeEdge(uid, id, "member")) {
                    removeEdge(uid, id, "group_moderator");
                } else if (!removeEdge(uid, id, "join_request")) {
                    boolean approval = meta(group).optBoolean("approval") && !uid.equals(group.optString("owner"));
                    addEdge(uid, id, approval ? "join_request" : "member", "");
                }
                return ok();
            }
            case "rsvp":
            case "interested":
                if (!entity(id).optString("kind").equals("event")) {
                    throw new Refused(404, "No such event");
                }
                if (!removeEdge(uid, id, kind)) {
                    addEdge(uid, id, kind, "");
                }
                return ok();
            default:
                return null;
        }
    }

    private JSONObject groupReview(String uid, JSONObject group, Call call) throws Refused, JSONException {
        requireGroupRunner(uid, group);
        long before = call.param("before").isEmpty() ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
        String beforeId = call.param("beforeId");
        java.util.List<JSONObject> hidden = new java.util.ArrayList<>();
        for (JSONObject entity : store.entities) {
            long created = entity.optLong("created");
            if (group.optString("id").equals(entity.optString("parent")) && entity.optInt("deleted") != 1
                    && entity.optString("moderation_state").equals("hidden")
                    && (created < before || created == before && entity.optString("id").compareTo(beforeId) < 0)) {
                hidden.add(entity);
            }
        }
        hidden.sort((a, b) -> a.optLong("created") != b.optLong("created") ? Long.compare(b.optLong("created"), a.optLong("created"))
                : b.optString("id").compareTo(a.optString("id")));
        JSONArray items = new JSONArray();
        for (JSONObject entity : hidden.subList(0, Math.min(10, hidden.size()))) {
            JSONObject author = store.profiles.get(entity.optString("owner"));
            items.put(Json.of("id", entity.optString("id"), "kind", entity.optString("kind"), "author", author == null ? "" : author.optString("name"),
                    "title", entity.optString("title"), "body", entity.optString("body"), "media", entity.optString("media"),
                    "meta", meta(entity), "canPreview", entity.optString("scope", "public").equals("public")));
        }
        JSONObject reply = Json.of("items", items);
        if (hidden.size() > 10) {
            JSONObject last = hidden.get(9);
            reply.put("next", Json.of("before", last.optLong("created"), "beforeId", last.optString("id")));
        }
        return reply;
    }

    private JSONObject profile(String uid, Call call) throws Refused, JSONException {
        String name = call.param("name").trim();
        if (name.isEmpty()) {
            throw new Refused(400, "A name is required");
        }
        JSONObject profile = store.profiles.get(uid);
        profile.put("name", name).put("city", call.param("city").trim()).put("bio", call.param("bio").trim())
                .put("avatar", call.param("avatar")).put("cover", call.param("cover"));
        return Json.of("ok", true, "profile", Json.copy(profile));
    }

    private JSONObject groupMember(String uid, JSONObject group, String member, String action) throws Refused {
        requireGroupRunner(uid, group);
        String id = group.optString("id");
        if (member.equals(group.optString("owner"))) {
            throw new Refused(403, "The owner's membership cannot change");
        }
        switch (action) {
            case "approve":
                if (!removeEdge(member, id, "join_request")) {
                    throw new Refused(404, "No such request");
                }
                addEdge(member, id, "member", "");
                return ok();
            case "reject":
                removeEdge(member, id, "join_request");
                return ok();
            case "remove":
                removeEdge(member, id, "member");
                removeEdge(member, id, "group_moderator");
                return ok();
            case "moderator":
            case "member":
                if (!uid.equals(group.optString("owner"))) {
                    throw new Refused(403, "Only the owner names moderators");
                }
                if (!hasEdge(member, id, "member")) {
                    throw new Refused(404, "Not a member");
                }
                removeEdge(member, id, "group_moderator");
                if (action.equals("moderator")) {
                    addEdge(member, id, "group_moderator", "");
                }
                return ok();
            default:
                throw new Refused(400, "Unknown action");
        }
    }

    // ----- /api/pages -----

    JSONObject pages(String uid, Call call) throws Refused, JSONException {
        String op = call.param("op");
        String id = call.param("id");
        if (op.isEmpty() && call.method.equals("GET")) {
            return id.isEmpty() ? directory(uid) : dashboard(uid, page(id));
        }
        switch (op) {
            case "create":
            case "settings": {
                if (call.param("title").trim().isEmpty() || call.param("category").trim().isEmpty()) {
                    throw new Refused(400, "Name and category are required");
                }
                JSONObject page;
                if (op.equals("create")) {
                    page = Json.of("id", "page-" + Store.randomToken(9), "kind", "page", "owner", uid, "scope", "public",
                            "verified", 0, "created", System.currentTimeMillis());
                    store.entities.add(page);
                } else {
                    page = page(id);
                    requireManager(uid, page);
                }
                JSONObject meta = meta(page);
                for (String field : new String[]{"category", "city", "email", "phone", "website", "address", "avatar"}) {
                    meta.put(field, call.param(field));
                }
                page.put("title", call.param("title")).put("body", call.param("bio")).put("media", call.param("cover")).put("meta", meta);
                return Json.of("ok", true, "page", Json.copy(page));
            }
            case "invite":
            case "role": {
                JSONObject page = page(id);
                requireManager(uid, page);
                String member = call.param("member");
                String role = call.param("role");
                requireProfile(member);
                if (!java.util.Arrays.asList(PAGE_ROLES).contains(role)) {
                    throw new Refused(400, "Unknown role");
                }
                if (member.equals(page.optString("owner"))) {
                    throw new Refused(403, "The owner's role cannot change");
                }
                if (op.equals("role")) {
                    if (!removeEdge(member, id, "page_role")) {
                        throw new Refused(404, "Not on the page team");
                    }
                    addEdge(member, id, "page_role", role);
                } else if (!hasEdge(member, id, "page_role")) {
                    removeEdge(member, id, "page_invite");
                    addEdge(member, id, "page_invite", role);
                    store.notices.add(Json.of("id", Store.randomToken(9), "user", member, "kind", "page_invite", "actor", uid,
                            "name", store.profiles.get(uid).optString("name"), "body", "invited you to manage " + page.optString("title"),
                            "title", page.optString("title"), "target", id, "context_id", id, "context_name", page.optString("title"),
                            "seen", 0, "dismissed", 0, "created", System.currentTimeMillis()));
                }
                return ok();
            }
            case "removeAccess": {
                JSONObject page = page(id);
                requireManager(uid, page);
                removeEdge(call.param("member"), id, "page_role");
                removeEdge(call.param("member"), id, "page_invite");
                return ok();
            }
            case "acceptInvite": {
                page(id);
                JSONObject invite = findEdge(uid, id, "page_invite");
                if (invite == null) {
                    throw new Refused(404, "No such invitation");
                }
                store.edges.remove(invite);
                addEdge(uid, id, "page_role", invite.optString("value"));
                return ok();
            }
            case "declineInvite":
                removeEdge(uid, id, "page_invite");
                return ok();
            case "archivePost":
            case "restorePost":
            case "editPost": {
                JSONObject page = page(id);
                requireRole(uid, page, "admin", "editor");
                JSONObject post = entity(call.param("post"));
                if (!id.equals(post.optString("parent"))) {
                    throw new Refused(404, "Not a post of this page");
                }
                if (op.equals("editPost")) {
                    post.put("body", call.param("body")).put("linkPreviewDisabled", Boolean.parseBoolean(call.param("linkPreviewDisabled")));
                } else {
                    post.put("state", op.equals("archivePost") ? "archived" : "published");
                }
                return ok();
            }
            case "moderateComment": {
                JSONObject page = page(id);
                requireRole(uid, page, "admin", "editor", "moderator");
                for (JSONObject comment : store.comments) {
                    if (comment.optString("id").equals(call.param("comment"))
                            && id.equals(entity(comment.optString("entity")).optString("parent"))) {
                        comment.put("deleted", 1);
                        return ok();
                    }
                }
                throw new Refused(404, "No such comment");
            }
            default:
                return null;
        }
    }

    private JSONObject directory(String uid) throws JSONException {
        JSONArray invites = new JSONArray();
        JSONArray pages = new JSONArray();
        JSONArray managed = new JSONArray();
        for (int i = store.entities.size() - 1; i >= 0; i--) {
            JSONObject entity = store.entities.get(i);
            if (!entity.optString("kind").equals("page") || entity.optInt("deleted") == 1) {
                continue;
            }
            String id = entity.optString("id");
            JSONObject row = Json.copy(entity).put("role", role(uid, entity));
            pages.put(row);
            if (!row.optString("role").isEmpty()) {
                managed.put(Json.copy(row));
            }
            if (hasEdge(uid, id, "page_invite")) {
                invites.put(Json.of("page_id", id, "title", entity.optString("title"), "role", findEdge(uid, id, "page_invite").optString("value")));
            }
        }
        return Json.of("invites", invites, "pages", pages, "managed", managed);
    }

    private JSONObject dashboard(String uid, JSONObject page) throws JSONException {
        String id = page.optString("id");
        JSONArray followers = new JSONArray();
        JSONArray team = new JSONArray();
        for (JSONObject edge : store.edges) {
            if (!id.equals(edge.optString("target"))) {
                continue;
            }
            JSONObject person = store.profiles.get(edge.optString("actor"));
            String name = person == null ? "" : person.optString("name");
            if (edge.optString("kind").equals("follow")) {
                followers.put(Json.of("id", edge.optString("actor"), "name", name));
            } else if (edge.optString("kind").equals("page_role")) {
                team.put(Json.of("user_id", edge.optString("actor"), "name", name, "role", edge.optString("value")));
            }
        }
        JSONArray posts = new JSONArray();
        java.util.Set<String> postIds = new java.util.HashSet<>();
        for (int i = store.entities.size() - 1; i >= 0; i--) {
            JSONObject entity = store.entities.get(i);
            if (id.equals(entity.optString("parent")) && entity.optInt("deleted") != 1) {
                posts.put(Json.copy(entity));
                postIds.add(entity.optString("id"));
            }
        }
        JSONArray comments = new JSONArray();
        for (JSONObject comment : store.comments) {
            if (postIds.contains(comment.optString("entity")) && comment.optInt("deleted") != 1) {
                JSONObject person = store.profiles.get(comment.optString("owner"));
                comments.put(Json.copy(comment).put("name", person == null ? "" : person.optString("name")));
            }
        }
        // The team and the comment list are for the page's team only.
        boolean onTeam = !role(uid, page).isEmpty();
        return Json.of("page", Json.copy(page), "role", role(uid, page), "stats", Json.of("followers", followers.length()),
                "posts", posts, "team", onTeam ? team : new JSONArray(), "followers", followers, "comments", onTeam ? comments : new JSONArray());
    }

    // ----- Rows and rights -----

    private String role(String uid, JSONObject page) {
        if (uid.equals(page.optString("owner"))) {
            return "owner";
        }
        JSONObject edge = findEdge(uid, page.optString("id"), "page_role");
        return edge == null ? "" : edge.optString("value");
    }

    private void requireManager(String uid, JSONObject page) throws Refused {
        requireRole(uid, page, "admin");
    }

    // The owner always passes; others need one of the roles.
    private void requireRole(String uid, JSONObject page, String... roles) throws Refused {
        String role = role(uid, page);
        if (!role.equals("owner") && !java.util.Arrays.asList(roles).contains(role)) {
            throw new Refused(403, "Not allowed on this page");
        }
    }

    private void requireGroupRunner(String uid, JSONObject group) throws Refused {
        if (!uid.equals(group.optString("owner")) && !hasEdge(uid, group.optString("id"), "group_moderator")) {
            throw new Refused(403, "Only the group's owner and moderators can do this");
        }
    }

    private void requireProfile(String id) throws Refused {
        if (!store.profiles.containsKey(id)) {
            throw new Refused(404, "No such user");
        }
    }

    private JSONObject entity(String id) throws Refused {
        for (JSONObject entity : store.entities) {
            if (id.equals(entity.optString("id")) && entity.optInt("deleted") != 1) {
                return entity;
            }
        }
        throw new Refused(404, "No such item");
    }

    private JSONObject group(String id) throws Refused {
        JSONObject entity = entity(id);
        if (!entity.optString("kind").equals("group")) {
            throw new Refused(404, "No such group");
        }
        return entity;
    }

    private JSONObject page(String id) throws Refused {
        JSONObject entity = entity(id);
        if (!entity.optString("kind").equals("page")) {
            throw new Refused(404, "No such page");
        }
        return entity;
    }

    // The entity's meta as an object (it may be stored as JSON text).
    static JSONObject meta(JSONObject entity) {
        Object meta = entity.opt("meta");
        if (meta instanceof JSONObject) {
            return (JSONObject) meta;
        }
        try {
            return meta instanceof String && !((String) meta).isEmpty() ? new JSONObject((String) meta) : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private JSONObject findEdge(String actor, String target, String kind) {
        for (JSONObject edge : store.edges) {
            if (actor.equals(edge.optString("actor")) && target.equals(edge.optString("target")) && kind.equals(edge.optString("kind"))) {
                return edge;
            }
        }
        return null;
    }

    // id's request to the user is answered: its notice no longer offers Accept and Decline.
    private void answered(String uid, String id) throws JSONException {
        for (JSONObject notice : store.notices) {
            if (uid.equals(notice.optString("user")) && id.equals(notice.optString("actor")) && notice.optString("kind").equals("friend")) {
                notice.put("request_pending", false);
            }
        }
    }

    private boolean hasEdge(String actor, String target, String kind) {
        return findEdge(actor, target, kind) != null;
    }

    private void addEdge(String actor, String target, String kind, String value) {
        store.edges.add(Json.of("actor", actor, "target", target, "kind", kind, "value", value, "created", System.currentTimeMillis()));
    }

    // Drops the edge; true when there was one.
    private boolean removeEdge(String actor, String target, String kind) {
        boolean removed = false;
        for (Iterator<JSONObject> it = store.edges.iterator(); it.hasNext(); ) {
            JSONObject edge = it.next();
            if (actor.equals(edge.optString("actor")) && target.equals(edge.optString("target")) && kind.equals(edge.optString("kind"))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static JSONObject ok() {
        return Json.of("ok", true);
    }

    /**
     * /api/pages for the signed-in user (401 without a session); unknown ops answer 404.
     */
    void handlePages(Call call) throws IOException {
        JSONObject reply = null;
        String uid;
        Refused refused = null;
        synchronized (store) {
            uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
            if (uid != null) {
                try {
                    reply = pages(uid, call);
                } catch (Refused e) {
                    refused = e;
                } catch (JSONException e) {
                    refused = new Refused(400, "Bad request");
                }
            }
        }
        if (uid == null) {
            call.fail(401, "Sign in required");
        } else if (refused != null) {
            call.fail(refused.status, refused.getMessage());
        } else if (reply == null) {
            StandInServer.log("unmatched op " + call.method + " " + call.host + call.path + " op=" + call.param("op"));
            call.fail(404, "Unknown op: " + call.param("op"));
        } else {
            call.reply(200, reply);
        }
    }
}
