/*
 * /api/media, the app's attachment store (in memory, for the JVM's life):
 *   POST /api/media        raw bytes of the Content-Type sent, from a signed-in user; answers
 *                          {url: /api/media/<id>, type}
 *   GET  /api/media/<id>   the bytes stored, with their type (any signed-in user)
 * Without a valid session both answer 401; an unknown id answers 404.
 */
package standin.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class Media {
    private final Store store;
    private final Map<String, byte[]> bytes = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();

    Media(Store store) {
        this.store = store;
    }

    static boolean serves(String path) {
        return path.equals("/api/media") || path.startsWith("/api/media/");
    }

    void handle(Call call) throws IOException {
        String uid;
        synchronized (store) {
            uid = store.sessionUser(call.cookie(NativeAuth.COOKIE));
        }
        if (uid == null) {
            call.fail(401, "Sign in required");
            return;
        }
        if (call.method.equals("POST") && call.path.equals("/api/media")) {
            if (call.body.length == 0) {
                call.fail(400, "Nothing to upload");
                return;
            }
            String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "application/octet-stream" : type;
            String id = Store.randomToken(12);
            synchronized (this) {
                bytes.put(id, call.body);
                types.put(id, type);
            }
            call.reply(200, Json.of("url", "/api/media/" + id, "type", type));
            return;
        }
        if (call.method.equals("GET") && call.path.startsWith("/api/media/")) {
            String id = call.path.substring("/api/media/".length());
            byte[] stored;
            String type;
            synchronized (this) {
                stored = bytes.get(id);
                type = types.get(id);
            }
            if (stored == null) {
                call.fail(404, "Media unavailable");
                return;
            }
            call.send(200, type, stored);
            return;
        }
        call.fail(405, "Method not allowed");
    }
}
