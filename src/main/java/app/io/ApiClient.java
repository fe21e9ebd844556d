/*
 * HTTPS client for the app's own backend at https://chat.example. A path goes to that host only,
 * with the wetalk-session cookie from the session store when one is saved. A request without a
 * body is a GET, one with a body a POST, and the reply must be a JSON object. A reply outside 2xx
 * throws HttpStatusException with the server's "error" text, or a null message when there is none.
 * post, postJson, fetchJson, getJson and the two-argument requestJson are other names for request,
 * and sendRequest is the three-argument requestJson. Two fields belong to library roles merged
 * under this name: delegate (a sign-in client's callbacks) and result (a future's state).
 */
package app.io;

import android.content.Context;
import android.net.Uri;

import app.concurrent.HandleState;
import app.future.Completion;
import app.ui.HttpStatusException;
import app.ui.WeTalkHelper;

import com.draverio.app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
    private static final String BASE_URL = "https://chat.example";

    // Replies, JSON or bytes, are cut at 16 MiB.
    private static final int MAX_REPLY = 16 << 20;

    /**
     * The encrypted session store; its token is sent as the wetalk-session cookie.
     */
    public final WeTalkHelper helper;

    /**
     * Library role (sign-out notice of a sign-in client): the callbacks object that holds its
     * logger.
     */
    public Object delegate;

    /**
     * Library role (a future run by TaskRunner case 21): the state that completes once.
     */
    public Object result;

    /**
     * The screens and the push service pass kind 2; every kind sends the same requests.
     */
    public ApiClient(Context context, int kind) {
        this.helper = new WeTalkHelper(context);
    }

    /**
     * A second client on the same session store as another one (kind 3 on the live screen).
     */
    public ApiClient(int kind, ApiClient other) {
        this.helper = other.helper;
    }

    /**
     * Opens, without connecting, a connection to a path on the app host. Only paths of the form
     * "/…" are accepted, so the request and its cookie cannot reach another host. Redirects are not
     * followed.
     */
    public HttpsURLConnection openConnection(String path) throws IOException {
        if (!path.startsWith("/") || path.startsWith("//")) {
            throw new IOException("Invalid path");
        }
        HttpsURLConnection connection = (HttpsURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Origin", BASE_URL);
        String session = helper.loadSession();
        if (session != null) {
            connection.setRequestProperty("Cookie", "wetalk-session=" + session);
        }
        return connection;
    }

    /**
     * GET when body is null, otherwise a POST of the body as JSON.
     */
    public JSONObject request(String path, JSONObject body) throws IOException {
        return requestJson(path, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public JSONObject post(String path, JSONObject body) throws IOException {
        return request(path, body);
    }

    public JSONObject postJson(String path, JSONObject body) throws IOException {
        return request(path, body);
    }

    public JSONObject fetchJson(String path, JSONObject body) throws IOException {
        return request(path, body);
    }

    public JSONObject getJson(String path, JSONObject body) throws IOException {
        return request(path, body);
    }

    public JSONObject requestJson(String path, JSONObject body) throws IOException {
        return request(path, body);
    }

    /**
     * GET when body is null, otherwise a POST of the raw bytes with the given content type.
     */
    public JSONObject requestJson(String path, byte[] body, String contentType) throws IOException {
        HttpsURLConnection connection = openConnection(path);
        try {
            if (body != null) {
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = startPost(connection, contentType)) {
                    out.write(body);
                }
            }
            return parse(readReply(connection));
        } finally {
            connection.disconnect();
        }
    }

    public JSONObject sendRequest(String path, byte[] body, String contentType) throws IOException {
        return requestJson(path, body, contentType);
    }

    /**
     * The raw bytes at a path, such as an image under /api/media/.
     */
    public byte[] fetchBytes(String path) throws IOException {
        HttpsURLConnection connection = openConnection(path);
        try {
            connection.setRequestProperty("Accept", "*/*");
            return readReply(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Streams the content at uri to /api/media as a raw POST of the given type and returns the
     * reply, whose url is the stored media path.
     */
    public JSONObject upload(MainActivity activity, Uri uri, String mime) throws IOException {
        HttpsURLConnection connection = openConnection("/api/media");
        try {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                connection.setChunkedStreamingMode(0);
                try (OutputStream out = startPost(connection, mime == null ? "application/octet-stream" : mime)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return parse(readReply(connection));
        } finally {
            connection.disconnect();
        }
    }

    public JSONObject uploadMedia(MainActivity activity, Uri uri, String mime) throws IOException {
        return upload(activity, uri, mime);
    }

    /**
     * Reads at most max bytes and closes the stream; a null stream gives no bytes.
     */
    public static byte[] readBounded(InputStream stream, int max) throws IOException {
        if (stream == null) {
            return new byte[0];
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < max && (n = in.read(buffer, 0, Math.min(buffer.length, max - out.size()))) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static byte[] readLimited(InputStream stream, int max) throws IOException {
        return readBounded(stream, max);
    }

    /**
     * Completes the future's state with the error, unless it is already completed.
     */
    public void failWith(Exception error) {
        HandleState state = (HandleState) result;
        if (Completion.STATE_UPDATER.compareAndSet(state, null, error)) {
            Completion.wakeWaiters(state);
        }
    }

    private static OutputStream startPost(HttpsURLConnection connection, String contentType) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        return connection.getOutputStream();
    }

    /**
     * The body of a 2xx reply; any other status throws HttpStatusException with the "error" string
     * of a JSON error body.
     */
    private static byte[] readReply(HttpsURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status >= 200 && status < 300) {
            return readBounded(connection.getInputStream(), MAX_REPLY);
        }
        String error = null;
        try {
            error = new JSONObject(new String(readBounded(connection.getErrorStream(), MAX_REPLY), StandardCharsets.UTF_8)).optString("error", null);
        } catch (IOException | JSONException ignored) {
            // Without a readable JSON body the exception carries only the status.
        }
        throw new HttpStatusException(status, error);
    }

    private static JSONObject parse(byte[] reply) throws IOException {
        try {
            return new JSONObject(new String(reply, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Invalid reply", e);
        }
    }
}
