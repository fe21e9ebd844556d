/*
 * /api/calls for the signed-in user (401 without a session): 1:1 calls signalled by HTTP polling.
 *   POST start {peer, mode}: a ringing call from the user to peer; answers {id, iceServers} (no
 *     ICE servers: the stand-in WebRTC engine exchanges SDP without media).
 *   POST accept {id} (the callee): accepted. POST end {id, reason}: declined for a decline,
 *     otherwise ended. POST heartbeat {id}: the party is still there.
 *   POST description {id, sdp:{type, sdp}}: kept as the call's offer or answer, a JSON string.
 *   POST ice {id, candidate}: a signal for the other party {id (increasing), payload}.
 *   GET (no id): {call} the user's latest ringing or accepted call, with the other party's name
 *     and avatar, or {call: null}. GET ?id=&after=: {call:{…, offer, answer}, iceServers,
 *     signals from the other party after that id}; {} for a call that is not the user's.
 *   GET ?history=1: {history} the user's calls, newest first.
 * A call still ringing after RING_TIMEOUT is missed; an accepted call whose parties stop sending
 * heartbeats (and polls) for HEARTBEAT_TIMEOUT is ended.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Calls {
    static final long RING_TIMEOUT = 45_000L;
    static final long HEARTBEAT_TIMEOUT = 60_000L;

    private static final class Signal {
        final long id;
        final String from;
        final String payload;

        Signal(long id, String from, String payload) {
            this.id = id;
            this.from = from;
            this.payload = payload;
        }
    }

    private final Store store;
    // In start order.
    final List<JSONObject> calls = new ArrayList<>();
    private final Map<String, List<Signal>> signals = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private long nextSignal = 1;

    Calls(Store store) {
        this.store = store;
    }

    void handle(Call call) throws IOException {
        JSONObject reply;
        try {
            synchronized (store) {
                String uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
                if (uid == null) {
                    call.fail(401, "Sign in required");
                    return;
                }
                expire(System.currentTimeMillis());
                reply = call.method.equals("GET") ? read(uid, call) : op(uid, call);
            }
        } catch (OpHandler.Refused e) {
            call.fail(e.status, e.getMessage());
            return;
        } catch (JSONException e) {
            call.fail(400, "Bad request");
            return;
        }
        call.reply(200, reply);
    }

    private void expire(long now) throws JSONException {
        for (JSONObject row : calls) {
            String status = row.optString("status");
            if (status.equals("ringing") && now - row.optLong("created") > RING_TIMEOUT) {
                row.put("status", "missed");
            } else if (status.equals("accepted") && now - lastSeen.getOrDefault(row.optString("id"), 0L) > HEARTBEAT_TIMEOUT) {
                row.put("status", "ended");
            }
        }
    }

    private JSONObject find(String uid, String id) {
        for (JSONObject row : calls) {
            if (row.optString("id").equals(id) && (uid.equals(row.optString("caller")) || uid.equals(row.optString("callee")))) {
                return row;
            }
        }
        return null;
    }

    private JSONObject read(String uid, Call call) throws JSONException {
        if (call.param("history").equals("1")) {
            JSONArray history = new JSONArray();
            for (int i = calls.size() - 1; i >= 0; i--) {
                JSONObject row = calls.get(i);
                if (uid.equals(row.optString("caller")) || uid.equals(row.optString("callee"))) {
                    history.put(Json.of("id", row.optString("id"), "caller", row.optString("caller"),
                            "callee", row.optString("callee"), "created", row.optLong("created"),
                            "mode", row.optString("mode"), "status", row.optString("status")));
                }
            }
            return Json.of("history", history);
        }
        String id = call.param("id");
        if (id.isEmpty()) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                JSONObject row = calls.get(i);
                String status = row.optString("status");
                if (find(uid, row.optString("id")) != null && (status.equals("ringing") || status.equals("accepted"))) {
                    String other = uid.equals(row.optString("caller")) ? row.optString("callee") : row.optString("caller");
                    JSONObject profile = store.profiles.getOrDefault(other, new JSONObject());
                    JSONObject current = Json.copy(row);
                    current.put("name", profile.optString("name"));
                    current.put("avatar", profile.optString("avatar"));
                    return Json.of("call", current);
                }
            }
            return Json.of("call", JSONObject.NULL);
        }
        JSONObject row = find(uid, id);
        if (row == null) {
            return new JSONObject();
        }
        lastSeen.put(id, System.currentTimeMillis());
        long after = 0;
        try {
            after = Long.parseLong(call.param("after"));
        } catch (NumberFormatException ignored) {
            // No signal seen yet.
        }
        JSONArray fresh = new JSONArray();
        for (Signal signal : signals.getOrDefault(id, new ArrayList<>())) {
            if (signal.id > after && !signal.from.equals(uid)) {
                fresh.put(Json.of("id", signal.id, "payload", signal.payload));
            }
        }
        return Json.of("call", Json.copy(row), "iceServers", new JSONArray(), "signals", fresh);
    }

    private JSONObject op(String uid, Call call) throws OpHandler.Refused, JSONException {
        String op = call.param("op");
        if (op.equals("start")) {
            String peer = call.param("peer");
            if (!store.profiles.containsKey(peer) || peer.equals(uid)) {
                throw new OpHandler.Refused(404, "No such member");
            }
            String id = UUID.randomUUID().toString();
            calls.add(Json.of("id", id, "caller", uid, "callee", peer,
                    "mode", call.param("mode").equals("video") ? "video" : "audio",
                    "status", "ringing", "created", System.currentTimeMillis()));
            lastSeen.put(id, System.currentTimeMillis());
            return Json.of("id", id, "iceServers", new JSONArray());
        }
        JSONObject row = find(uid, call.param("id"));
        if (row == null) {
            throw new OpHandler.Refused(404, "No such call");
        }
        String id = row.optString("id");
        String status = row.optString("status");
        boolean open = status.equals("ringing") || status.equals("accepted");
        lastSeen.put(id, System.currentTimeMillis());
        switch (op) {
            case "accept":
                if (!uid.equals(row.optString("callee")) || !status.equals("ringing")) {
                    throw new OpHandler.Refused(409, "The call is not ringing");
                }
                row.put("status", "accepted");
                break;
            case "end":
                if (open) {
                    row.put("status", call.param("reason").equals("declined") ? "declined" : "ended");
                }
                break;
            case "heartbeat":
                break;
            case "description": {
                JSONObject sdp = call.json().getJSONObject("sdp");
                String type = sdp.optString("type");
                if (!type.equals("offer") && !type.equals("answer")) {
                    throw new OpHandler.Refused(400, "Bad description");
                }
                row.put(type, sdp.toString());
                break;
            }
            case "ice":
                signals.computeIfAbsent(id, key -> new ArrayList<>())
                        .add(new Signal(nextSignal++, uid, call.json().getJSONObject("candidate").toString()));
                break;
            default:
                throw new OpHandler.Refused(404, "Unknown op: " + op);
        }
        return Json.of("ok", true);
    }
}
