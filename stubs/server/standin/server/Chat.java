/*
 * The chat ops of /api/community for the signed-in user, kept in the store's messages:
 *   GET  op=chatThreads               one summary per person the user exchanged messages with:
 *                                     {peer, unread, profile{name,avatar,verified}, last{…}, pinned, archived}
 *   GET  op=messages&peer=[&message=&q=&media=1&before=]
 *                                     the thread, oldest first, at most PAGE rows (older ones
 *                                     with before=<message id>): {messages, hasMore, typing}
 *   POST message {id: peer, body, media, mediaType, replyTo}   no message across a block
 *   POST typing {id: peer}            the peer sees typing:true for TYPING_LIFE ms
 *   POST seen {id: peer}              the peer's messages to the user are marked seen
 *   POST chatFlag {id: peer, flag: pin|archive|mute, enabled}
 *   POST report {id: person, body}    a report on a person, kept in the store's reports
 * A message row: id, sender, recipient, body, media, media_type, seen 0/1, deleted 0/1, edited,
 * reactions ([{actor, value}] from the react edges on it), reply_to, created.
 */
package standin.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Chat {
    static final int PAGE = 50;
    static final int MAX_BODY = 3000;
    static final long TYPING_LIFE = 6000;

    private final Store store;
    // "sender>recipient" -> last typing time.
    private final Map<String, Long> typing = new HashMap<>();
    // "user>peer>flag" of the flags turned on.
    private final Set<String> flags = new HashSet<>();
    private long lastId;

    Chat(Store store) {
        this.store = store;
    }

    /** Answers a chat op and returns true; false when op is not one of them. */
    boolean handle(Call call, String uid, String op) throws IOException {
        JSONObject reply;
        String error = null;
        synchronized (store) {
            switch (op) {
                case "chatThreads":
                    reply = threads(uid);
                    break;
                case "messages":
                    reply = messages(uid, call.param("peer"), call.param("message"), call.param("q"),
                            call.param("media").equals("1"), call.param("before"));
                    break;
                case "message":
                    error = send(uid, call.param("id"), call.param("body"), call.param("media"),
                            call.param("mediaType"), call.param("replyTo"));
                    reply = Json.of("ok", true);
                    break;
                case "typing":
                    typing.put(uid + ">" + call.param("id"), System.currentTimeMillis());
                    reply = Json.of("ok", true);
                    break;
                case "seen":
                    for (JSONObject message : store.messages) {
                        if (message.optString("sender").equals(call.param("id")) && uid.equals(message.optString("recipient"))) {
                            set(message, "seen", 1);
                        }
                    }
                    reply = Json.of("ok", true);
                    break;
                case "chatFlag":
                    String key = uid + ">" + call.param("id") + ">" + call.param("flag");
                    if (Boolean.parseBoolean(call.param("enabled"))) {
                        flags.add(key);
                    } else {
                        flags.remove(key);
                    }
                    reply = Json.of("ok", true);
                    break;
                case "report":
                    // A report on a person (the conversation details); other reports are the feed's.
                    if (!store.profiles.containsKey(call.param("id"))) {
                        return false;
                    }
                    if (call.param("body").trim().isEmpty()) {
                        error = "Say what is wrong";
                    } else {
                        store.reports.add(Json.of("id", Store.randomToken(9), "reporter", uid, "kind", "user",
                                "target", call.param("id"), "body", call.param("body"), "created", System.currentTimeMillis()));
                    }
                    reply = Json.of("ok", true);
                    break;
                default:
                    return false;
            }
        }
        if (error != null) {
            call.fail(400, error);
        } else {
            call.reply(200, reply);
        }
        return true;
    }

    private static void set(JSONObject row, String key, Object value) {
        try {
            row.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private boolean blocked(String a, String b) {
        for (JSONObject edge : store.edges) {
            if (edge.optString("kind").equals("block")
                    && (a.equals(edge.optString("actor")) && b.equals(edge.optString("target"))
                    || b.equals(edge.optString("actor")) && a.equals(edge.optString("target")))) {
                return true;
            }
        }
        return false;
    }

    String send(String uid, String peer, String body, String media, String mediaType, String replyTo) {
        if (peer.equals(uid) || !store.profiles.containsKey(peer)) {
            return "Unknown recipient";
        }
        if (blocked(uid, peer)) {
            return "You can't message this person";
        }
        if (body.trim().isEmpty() && media.isEmpty()) {
            return "Write a message or attach a file";
        }
        if (body.length() > MAX_BODY) {
            return "The message is too long";
        }
        long now = System.currentTimeMillis();
        lastId = Math.max(lastId + 1, now);
        store.messages.add(Json.of("id", "m" + lastId, "sender", uid, "recipient", peer, "body", body,
                "media", media, "media_type", mediaType, "seen", 0, "deleted", 0, "edited", false,
                "reply_to", replyTo, "created", now));
        typing.remove(uid + ">" + peer);
        return null;
    }

    private boolean between(JSONObject message, String uid, String peer) {
        String sender = message.optString("sender");
        String recipient = message.optString("recipient");
        return sender.equals(uid) && recipient.equals(peer) || sender.equals(peer) && recipient.equals(uid);
    }

    // The row as the user sees it, with the reactions on it.
    private JSONObject view(JSONObject message) {
        JSONObject row = Json.copy(message);
        JSONArray reactions = new JSONArray();
        for (JSONObject edge : store.edges) {
            if (edge.optString("kind").equals("react") && message.optString("id").equals(edge.optString("target"))) {
                reactions.put(Json.of("actor", edge.optString("actor"), "value", edge.optString("value")));
            }
        }
        set(row, "reactions", reactions);
        return row;
    }

    private JSONObject messages(String uid, String peer, String only, String query, boolean media, String before) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject message : store.messages) {
            String id = message.optString("id");
            if (!between(message, uid, peer) || !only.isEmpty() && !only.equals(id)) {
                continue;
            }
            if (!needle.isEmpty() && !message.optString("body").toLowerCase(Locale.ROOT).contains(needle)
                    || media && message.optString("media").isEmpty()) {
                continue;
            }
            if (id.equals(before)) {
                break;
            }
            rows.add(message);
        }
        int from = Math.max(0, rows.size() - PAGE);
        JSONArray list = new JSONArray();
        for (JSONObject message : rows.subList(from, rows.size())) {
            list.put(view(message));
        }
        Long typed = typing.get(peer + ">" + uid);
        return Json.of("messages", list, "hasMore", from > 0,
                "typing", typed != null && System.currentTimeMillis() - typed < TYPING_LIFE);
    }

    private JSONObject threads(String uid) {
        Map<String, JSONObject> byPeer = new LinkedHashMap<>();
        // Newest message first, so each peer's first row is its last message.
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            JSONObject message = store.messages.get(i);
            String sender = message.optString("sender");
            String peer = uid.equals(sender) ? message.optString("recipient") : uid.equals(message.optString("recipient")) ? sender : null;
            if (peer == null) {
                continue;
            }
            JSONObject thread = byPeer.get(peer);
            if (thread == null) {
                JSONObject profile = store.profiles.getOrDefault(peer, new JSONObject());
                thread = Json.of("peer", peer, "unread", 0,
                        "profile", Json.of("name", profile.optString("name"), "avatar", profile.optString("avatar"), "verified", profile.optInt("verified")),
                        "last", Json.of("sender", sender, "body", message.optString("body"), "deleted", message.optInt("deleted"), "created", message.optLong("created")),
                        "pinned", flags.contains(uid + ">" + peer + ">pin"),
                        "archived", flags.contains(uid + ">" + peer + ">archive"),
                        "muted", flags.contains(uid + ">" + peer + ">mute"));
                byPeer.put(peer, thread);
            }
            if (peer.equals(sender) && message.optInt("seen") == 0 && message.optInt("deleted") != 1) {
                set(thread, "unread", thread.optInt("unread") + 1);
            }
        }
        JSONArray threads = new JSONArray();
        for (JSONObject thread : byPeer.values()) {
            threads.put(thread);
        }
        return Json.of("threads", threads);
    }
}
