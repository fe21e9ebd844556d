/*
 * /api/notifications and /api/native-push for the signed-in user (401 without a session).
 *   GET /api/notifications?unread=0|1[&before=&beforeId=]: the user's notices not dismissed, newest
 *     first, a page at a time: {items, unread (the count of unseen ones), next ({created, id} of
 *     the last item when more follow, else absent)}.
 *   POST /api/notifications {op: read | unread | hide, id} or {op: readAll}: sets seen (or
 *     dismissed for hide) on the user's notices.
 *   POST /api/native-push {op: register, token, platform} or {op: remove, token}: the device
 *     tokens push is sent to, per user; register answers ready (the sender is configured).
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Notices {
    private static final int PAGE = 20;

    private final Store store;

    Notices(Store store) {
        this.store = store;
    }

    void notifications(Call call) throws IOException {
        JSONObject reply;
        synchronized (store) {
            String uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
            if (uid == null) {
                call.fail(401, "Sign in required");
                return;
            }
            try {
                reply = call.method.equals("GET") ? list(uid, call) : action(uid, call.param("op"), call.param("id"));
            } catch (JSONException | NumberFormatException e) {
                call.fail(400, "Bad request");
                return;
            }
        }
        if (reply == null) {
            call.fail(404, "Unknown op: " + call.param("op"));
        } else {
            call.reply(200, reply);
        }
    }

    private JSONObject list(String uid, Call call) throws JSONException {
        boolean unreadOnly = call.param("unread").equals("1");
        long before = call.param("before").isEmpty() ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
        String beforeId = call.param("beforeId");
        List<JSONObject> mine = new ArrayList<>();
        int unread = 0;
        for (int i = store.notices.size() - 1; i >= 0; i--) {
            JSONObject notice = store.notices.get(i);
            if (!uid.equals(notice.optString("user")) || notice.optInt("dismissed") == 1) {
                continue;
            }
            if (notice.optInt("seen") != 1) {
                unread++;
            }
            if (!unreadOnly || notice.optInt("seen") != 1) {
                mine.add(notice);
            }
        }
        // Newest first; the page starts after the cursor (created, then id, both descending).
        mine.sort((a, b) -> a.optLong("created") != b.optLong("created")
                ? Long.compare(b.optLong("created"), a.optLong("created")) : b.optString("id").compareTo(a.optString("id")));
        JSONArray items = new JSONArray();
        JSONObject last = null;
        boolean more = false;
        for (JSONObject notice : mine) {
            long created = notice.optLong("created");
            if (created > before || created == before && notice.optString("id").compareTo(beforeId) >= 0) {
                continue;
            }
            if (items.length() == PAGE) {
                more = true;
                break;
            }
            Json.add(items, notice);
            last = notice;
        }
        JSONObject reply = Json.of("items", items, "unread", unread);
        if (more) {
            reply.put("next", Json.of("created", last.optLong("created"), "id", last.optString("id")));
        }
        return reply;
    }

    private JSONObject action(String uid, String op, String id) throws JSONException {
        if (!op.equals("read") && !op.equals("unread") && !op.equals("hide") && !op.equals("readAll")) {
            return null;
        }
        for (JSONObject notice : store.notices) {
            if (!uid.equals(notice.optString("user")) || !op.equals("readAll") && !id.equals(notice.optString("id"))) {
                continue;
            }
            if (op.equals("hide")) {
                notice.put("dismissed", 1);
            } else {
                notice.put("seen", op.equals("unread") ? 0 : 1);
            }
        }
        return Json.of("ok", true);
    }

    void nativePush(Call call) throws IOException {
        JSONObject reply = null;
        synchronized (store) {
            String uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
            if (uid == null) {
                call.fail(401, "Sign in required");
                return;
            }
            String token = call.param("token");
            if (token.isEmpty()) {
                call.fail(400, "Missing token");
                return;
            }
            switch (call.param("op")) {
                case "register":
                    store.pushTokens.put(token, Json.of("user", uid, "platform", call.param("platform")));
                    reply = Json.of("ok", true, "ready", true);
                    break;
                case "remove":
                    store.pushTokens.remove(token);
                    reply = Json.of("ok", true);
                    break;
                default:
                    break;
            }
        }
        if (reply == null) {
            call.fail(404, "Unknown op: " + call.param("op"));
        } else {
            call.reply(200, reply);
        }
    }
}
