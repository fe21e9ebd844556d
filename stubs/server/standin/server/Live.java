/*
 * Live broadcasts: /api/live/… and the /api/community live ops, for the signed-in user (401
 * without a session). A broadcast is a "live" entity (owner, title, scope, body, state) that the
 * snapshot lists like other content:
 *   liveCreate {title ≤120, scope public|friends|private, body…}: a new broadcast, state
 *     "starting"; answers {id}. livePermission: {uid}. liveAccess&id=: {state} for a broadcast
 *     the user may see. liveActivate {id} (the owner, once data came in): state "live", 409
 *     before. liveCancel {id} (the owner): state "ended".
 *   GET /api/live/capabilities: {available, enabled, busy (the user already has a broadcast
 *     starting or live)}.
 *   POST /api/live/{id}/start {mime: video/webm}: {nextSeq: 0}. POST {id}/chunk?seq=N (1 byte to
 *     512 KiB, N the next number, else 409): {nextSeq: N+1, ready}; ready once data came in (the
 *     stand-in keeps the WebM bytes and does not cut HLS segments). POST {id}/stop: ends it and
 *     drops the data. GET {id}/index.m3u8: the live playlist while the broadcast is live, else 404.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class Live extends OpHandler {
    private static final int MAX_CHUNK = 512 * 1024;

    // The data of each started broadcast, and the next chunk number it takes.
    private final Map<String, ByteArrayOutputStream> data = new HashMap<>();
    private final Map<String, Integer> nextSeq = new HashMap<>();

    Live(Store store) {
        super(store);
    }

    private JSONObject find(String id) {
        for (JSONObject entity : store.entities) {
            if (entity.optString("kind").equals("live") && entity.optString("id").equals(id)) {
                return entity;
            }
        }
        return null;
    }

    private JSONObject own(String uid, String id) throws Refused {
        JSONObject live = find(id);
        if (live == null || !uid.equals(live.optString("owner"))) {
            throw new Refused(404, "No such live stream");
        }
        return live;
    }

    private boolean active(JSONObject live) {
        return Arrays.asList("starting", "live").contains(live.optString("state"));
    }

    private void end(JSONObject live) throws JSONException {
        live.put("state", "ended");
        data.remove(live.optString("id"));
        nextSeq.remove(live.optString("id"));
    }

    @Override
    JSONObject community(String uid, String op, Call call) throws Refused, JSONException {
        switch (op) {
            case "livePermission":
                return Json.of("uid", uid);
            case "liveCreate": {
                String title = call.param("title").trim();
                String scope = call.param("scope");
                if (title.isEmpty() || title.length() > 120 || !Arrays.asList("public", "friends", "private").contains(scope)) {
                    throw new Refused(400, "Invalid live title or audience");
                }
                String id = UUID.randomUUID().toString();
                store.entities.add(Json.of("id", id, "kind", "live", "owner", uid, "title", title, "scope", scope,
                        "body", call.param("body"), "state", "starting", "created", System.currentTimeMillis()));
                return Json.of("id", id);
            }
            case "liveAccess": {
                JSONObject live = find(call.param("id"));
                if (live == null || live.optString("scope").equals("private") && !uid.equals(live.optString("owner"))) {
                    throw new Refused(404, "No such live stream");
                }
                return Json.of("state", live.optString("state"));
            }
            case "liveActivate": {
                JSONObject live = own(uid, call.param("id"));
                if (!active(live) || !data.containsKey(live.optString("id")) || data.get(live.optString("id")).size() == 0) {
                    throw new Refused(409, "The stream is not ready");
                }
                live.put("state", "live");
                return Json.of("ok", true);
            }
            case "liveCancel":
                end(own(uid, call.param("id")));
                return Json.of("ok", true);
            default:
                return null;
        }
    }

    // /api/live/capabilities and /api/live/{id}/{action}.
    void handleLive(Call call) throws IOException {
        String[] parts = call.path.split("/");
        JSONObject reply;
        String playlist = null;
        try {
            synchronized (store) {
                String uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
                if (uid == null) {
                    call.fail(401, "Sign in required");
                    return;
                }
                if (parts.length == 4 && parts[3].equals("capabilities")) {
                    boolean busy = store.entities.stream().anyMatch(e -> e.optString("kind").equals("live")
                            && uid.equals(e.optString("owner")) && active(e));
                    reply = Json.of("available", true, "enabled", true, "busy", busy);
                } else if (parts.length == 5 && parts[4].equals("index.m3u8") && call.method.equals("GET")) {
                    JSONObject live = find(parts[3]);
                    if (live == null || !live.optString("state").equals("live")
                            || live.optString("scope").equals("private") && !uid.equals(live.optString("owner"))) {
                        throw new Refused(404, "No such live stream");
                    }
                    reply = null;
                    playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n";
                } else if (parts.length == 5 && call.method.equals("POST")) {
                    reply = stream(own(uid, parts[3]), parts[4], call);
                } else {
                    throw new Refused(404, "Not found: " + call.method + " " + call.path);
                }
            }
        } catch (Refused e) {
            call.fail(e.status, e.getMessage());
            return;
        } catch (JSONException e) {
            call.fail(400, "Bad request");
            return;
        }
        if (playlist != null) {
            call.send(200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        } else {
            call.reply(200, reply);
        }
    }

    private JSONObject stream(JSONObject live, String action, Call call) throws Refused, JSONException {
        String id = live.optString("id");
        switch (action) {
            case "start":
                if (!live.optString("state").equals("starting") || data.containsKey(id)) {
                    throw new Refused(409, "The stream already started");
                }
                if (!call.param("mime").equals("video/webm")) {
                    throw new Refused(415, "Only video/webm streams");
                }
                data.put(id, new ByteArrayOutputStream());
                nextSeq.put(id, 0);
                return Json.of("nextSeq", 0, "ready", false);
            case "chunk": {
                if (!active(live) || !data.containsKey(id)) {
                    throw new Refused(409, "The stream is not started");
                }
                int seq = nextSeq.get(id);
                if (!call.query.getOrDefault("seq", "").equals(String.valueOf(seq))) {
                    throw new Refused(409, "Expected chunk " + seq);
                }
                if (call.body.length == 0 || call.body.length > MAX_CHUNK) {
                    throw new Refused(413, "Invalid live chunk");
                }
                data.get(id).writeBytes(call.body);
                nextSeq.put(id, seq + 1);
                return Json.of("nextSeq", seq + 1, "ready", true);
            }
            case "stop":
                end(live);
                return Json.of("ok", true);
            default:
                throw new Refused(404, "Unknown live action: " + action);
        }
    }
}
