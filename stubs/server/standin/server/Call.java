/*
 * One request to the stand-in backend: its method, host (without port), path, query, body and
 * cookies, read once from the HttpExchange, and the replies the routes send (JSON, HTML or a
 * redirect). Parameters are looked up in the JSON body first, then the query, then a form body.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Call {
    // Larger bodies are refused (media uploads too).
    private static final int MAX_BODY = 1 << 20;

    final HttpExchange exchange;
    final String method;
    final String host;
    final String path;
    final Map<String, String> query;
    final byte[] body;
    private JSONObject json;
    private Map<String, String> form;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        String name = hostHeader == null ? "" : hostHeader.trim().toLowerCase(Locale.ROOT);
        int colon = name.lastIndexOf(':');
        this.host = colon > 0 && !name.endsWith("]") ? name.substring(0, colon) : name;
        this.path = exchange.getRequestURI().getPath();
        this.query = parsePairs(exchange.getRequestURI().getRawQuery());
        this.body = readBody(exchange.getRequestBody());
    }

    private static byte[] readBody(InputStream in) throws IOException {
        try (in) {
            byte[] bytes = in.readNBytes(MAX_BODY + 1);
            if (bytes.length > MAX_BODY) {
                throw new IOException("Request body too large");
            }
            return bytes;
        }
    }

    static Map<String, String> parsePairs(String raw) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return pairs;
    }

    /**
     * The body as a JSON object; an empty body is an empty object, and a body that is not a JSON
     * object throws.
     */
    JSONObject json() throws JSONException {
        if (json == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
        return json;
    }

    Map<String, String> form() {
        if (form == null) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parsePairs(new String(body, StandardCharsets.UTF_8))
                    : new LinkedHashMap<>();
        }
        return form;
    }

    /**
     * A named parameter from the JSON body, the query or a form body, or "" when absent.
     */
    String param(String name) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || !type.startsWith("application/x-www-form-urlencoded"))) {
            try {
                Object value = json().opt(name);
                if (value != null && value != JSONObject.NULL) {
                    return String.valueOf(value);
                }
            } catch (JSONException ignored) {
                // Not JSON: the query and form are still read.
            }
        }
        if (query.containsKey(name)) {
            return query.get(name);
        }
        return form().getOrDefault(name, "");
    }

    /**
     * The value of a cookie in the Cookie header, or null.
     */
    String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String item = part.trim();
                if (item.startsWith(name + "=")) {
                    return item.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    void header(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    void reply(int status, JSONObject body) throws IOException {
        send(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * An error in the form the app's ApiClient reads: {"error": text}.
     */
    void fail(int status, String message) throws IOException {
        reply(status, Json.of("error", message));
    }

    void html(int status, String page) throws IOException {
        send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    void redirect(String location) throws IOException {
        header("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    void send(int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().putIfAbsent("Cache-Control", List.of("no-store"));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
