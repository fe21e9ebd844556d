/*
 * Implements several unrelated callback interfaces in one class, and the kind field picks which
 * branch each callback runs. It also holds a static HTTPS helper that works whatever the kind. The
 * helper checks a URL against a fixed pair of hosts and sends an optional JSON body. It turns
 * non-2xx replies into AuthenticationException and returns the decoded JSON with any session
 * cookie in an AppState. The other members read transport contexts from SQLite, build Firebase
 * components by kind, unpack a finished registration task, delegate EGL release and walk WebRTC
 * audio stats.
 */
package app.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;

import app.ui.j6;
import app.io.ApiClient;
import app.menu.AppUtils;
import app.state.AppState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglThread;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

/**
 * Handles several unrelated callbacks; {@code kind} selects which one applies.
 */
public final class RequestHandler implements JsonCallback3, JsonCallback, RTCStatsCollectorCallback, e2.e_2, EglThread.ReleaseMonitor, p0.f_2, z1.a_2, persistence.Task {

    /**
     * Precondition: urlStr must be https and on the app's own host or the identity toolkit host,
     * with no user info and no port other than 443. Anything else throws
     * AuthenticationException("UNAVAILABLE") before a connection opens. A null body sends a GET;
     * otherwise a POST is sent. The cookie in the returned AppState stays null unless the app host
     * set a valid one.
     */
    public static AppState performHttpRequest(String urlStr, JSONObject body, String sessionToken, String language) throws IOException, JSONException {
        URL url = new URL(urlStr);

        String host = url.getHost();
        boolean isAppHost = "chat.example".equals(host);

        // && binds tighter than ||, so the host test fails only when the host is neither allowed
        // one; e.g. plain http to the app host, or https to any third host, throws.
        if (!"https".equals(url.getProtocol()) || !isAppHost && !"identitytoolkit.googleapis.com".equals(host)
                || url.getUserInfo() != null
                || (url.getPort() != -1 && url.getPort() != 443)) {
            throw new AuthenticationException("UNAVAILABLE");
        }
        // The session cookie is only ever sent to the app's own host.
        if (sessionToken != null && !isAppHost) {
            throw new AuthenticationException("UNAVAILABLE");
        }

        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            // Redirects are not followed, so a 3xx reply cannot carry the request or its cookie to
            // another host; such a status is handled as a failure below.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Origin", "https://chat.example");
            connection.setRequestProperty("X-Firebase-Locale", AppUtils.normalizeLanguage(language));
            if (isAppHost && sessionToken != null) {
                connection.setRequestProperty("Cookie", "wetalk-session=" + sessionToken);
            }

            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");

                byte[] payload = body.toString().getBytes(StandardCharsets.UTF_8);
                // Fixed-length streaming declares the exact UTF-8 byte count, which exceeds the
                // character count for non-ASCII text.
                connection.setFixedLengthStreamingMode(payload.length);

                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload);
                }
            }

            int status = connection.getResponseCode();
            InputStream raw = status >= 200 && status < 300 ? connection.getInputStream()
                    : connection.getErrorStream();
            if (raw == null) {
                throw new AuthenticationException("UNAVAILABLE");
            }
            String responseText = new String(ApiClient.readBounded(raw, 65536), StandardCharsets.UTF_8);

            // Every reply, including error replies read from the error stream, must be a JSON
            // object, or JSONException propagates.
            JSONObject decoded = new JSONObject(responseText);

            if (status < 200 || status >= 300) {
                String rawError =
                        decoded.optJSONObject("error") != null
                                ? decoded.optJSONObject("error").optString("message")
                                : "UNAVAILABLE";
                // A 429 always reports TOO_MANY_ATTEMPTS_TRY_LATER, whatever the body says.
                if (status == 429)
                    rawError = "TOO_MANY_ATTEMPTS_TRY_LATER";
                // Only the code before the first " : " is kept, e.g. "WEAK_PASSWORD : Password
                // should be at least 6 characters" becomes WEAK_PASSWORD; an error object without
                // a message gives an empty code.
                throw new AuthenticationException(rawError.split(" : ")[0]);
            }

            String cookie = null;
            // Session cookies are taken only from the app host's replies, and the header name is
            // compared case-insensitively so any casing of Set-Cookie matches.
            if (isAppHost) {
                for (Map.Entry<String, List<String>> header
                        : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null && header.getKey().equalsIgnoreCase("Set-Cookie")) {
                        for (String candidate : header.getValue()) {
                            String parsed = null;
                            // A candidate is accepted only if it has no CR or LF and starts with
                            // the session cookie name. Its value up to the first ';' must be 20 to
                            // 16384 characters from the allowed set; e.g. a value followed by ";
                            // Path=/; HttpOnly" keeps just the value.
                            if (candidate != null && candidate.indexOf('\r') < 0
                                    && candidate.indexOf('\n') < 0
                                    && candidate.startsWith("wetalk-session=")) {
                                String value =
                                        candidate.substring("wetalk-session=".length()).split(";", 2)[0];
                                if (value.matches("[A-Za-z0-9._~%+/=-]{20,16384}")) {
                                    parsed = value;
                                }
                            }
                            // Rejected candidates leave cookie unchanged, and when several valid
                            // ones arrive the last one read wins.
                            if (parsed != null)
                                cookie = parsed;
                        }
                    }
                }
            }

            return new AppState(decoded, cookie, 5, false);
        }
        finally {
            // Runs on every exit, including thrown errors, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Set at construction and never changed. The shown branches use 0 and 2 for the JSON
     * callbacks, 11 to 17 and 21 for c, and 22 and 23 for d; other values fall to each method's
     * default.
     */
    public final int kind;

    @Override
    public void onResult2(JSONObject even) {
        switch (kind) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public Object apply(Object obj) {
        // DISTINCT keeps one row per transport context even when many events refer to it, so only
        // contexts with at least one event are returned.
        Cursor cursor = ((SQLiteDatabase) obj).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        try {
            ArrayList arrayList = new ArrayList();
            // Each row becomes one built entry: backend name from column 1, priority converted
            // from column 2, and extras Base64-decoded from column 3, with a null column staying
            // null.
            while (cursor.moveToNext()) {
                j6 builder = i0.i_2.a();
                builder.t(cursor.getString(1));
                builder.d = s0.a_2.b(cursor.getInt(2));
                String string = cursor.getString(3);
                builder.c = string == null ? null : Base64.decode(string, 0);
                arrayList.add(builder.i());
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    private final void discardPayload(JSONObject even) {
    }

    @Override
    public void onResult(JSONObject even) {
        switch (kind) {
            case 2: {
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public Object c(e2.t_2 componentContainer) {
        switch (this.kind) {
            case 11: {
                return ExecutorsRegistrar.a.get();
            }
            case 12: {
                return ExecutorsRegistrar.c.get();
            }
            case 13: {
                return ExecutorsRegistrar.b.get();
            }
            case 14: {
                e2.n_2 lazyExecutor = ExecutorsRegistrar.a;
                return f2.l_2.INSTANCE;
            }
            case 15: {
                return TransportRegistrar.c(componentContainer);
            }
            case 16: {
                return TransportRegistrar.b(componentContainer);
            }
            case 17: {
                return TransportRegistrar.a(componentContainer);
            }
            case 21: {
                return FirebaseInstallationsRegistrar.a(componentContainer);
            }
            default: {
                // Gathers the set of y2.a_2 components from the container and pairs it with one
                // shared y2.c_2 instance, created on first use.
                Set versions = componentContainer.c(e2.r_2.a(y2.a_2.class));
                y2.c_2 registrar = y2.c_2.c;
                if (registrar == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from each storing a new instance.
                    synchronized (y2.c_2.class) {
                        registrar = y2.c_2.c;
                        if (registrar == null) {
                            registrar = new y2.c_2();
                            y2.c_2.c = registrar;
                        }
                    }
                }
                return new y2.b_2(versions, registrar);
            }
        }
    }

    @Override
    public Object d(z1.o_2 task) throws IOException {
        switch (this.kind) {
            case 22: {
                return 403;
            }
            case 23: {
                return -1;
            }
            default: {
                Object result;
                // The task's fields are read under its own lock. A canceled task throws
                // CancellationException, an IOException failure is rethrown as is, and any other
                // failure is wrapped in z1.g_2.
                synchronized (task.a) {
                    b1.s_2.i("Task is not yet complete", task.c);
                    if (task.d) {
                        throw new CancellationException("Task is already canceled.");
                    }
                    if (IOException.class.isInstance(task.f)) {
                        throw IOException.class.cast(task.f);
                    }
                    Exception exc = task.f;
                    if (exc != null) {
                        throw new z1.g_2(exc);
                    }
                    result = task.e;
                }
                // A null result bundle is reported as SERVICE_NOT_AVAILABLE.
                Bundle bundle = (Bundle) result;
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
                // Resolution order is registration_id, then unregistered. If neither is present,
                // the error key decides: RST maps to INSTANCE_ID_RESET, and any other error text
                // is thrown as its own message.
                String string = bundle.getString("registration_id");
                if (string == null) {
                    string = bundle.getString("unregistered");
                    if (string == null) {
                        String string2 = bundle.getString("error");
                        if ("RST".equals(string2)) {
                            throw new IOException("INSTANCE_ID_RESET");
                        }
                        if (string2 != null) {
                            throw new IOException(string2);
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }
                return string;
            }
        }
    }

    @Override
    public boolean onRelease(EglThread eglThread) {
        return EglThread.b(eglThread);
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        // Audio RTP counters are read but not kept.
        for (RTCStats stats : report.getStatsMap().values()) {
            Map<String, Object> members = stats.getMembers();
            // String.valueOf turns a missing member into the text null, so stats without kind or
            // mediaType are skipped rather than throwing.
            if (!"audio".equals(String.valueOf(members.get("kind")))
                    && !"audio".equals(String.valueOf(members.get("mediaType")))) {
                continue;
            }
            Object counter;
            if (stats.getType().equals("inbound-rtp")) {
                Object packetsReceived = members.get("packetsReceived");
                if (packetsReceived instanceof Number) {
                    ((Number) packetsReceived).longValue();
                }
                counter = members.get("bytesReceived");
            } else if (stats.getType().equals("outbound-rtp")) {
                counter = members.get("packetsSent");
            } else {
                continue;
            }
            if (counter instanceof Number) {
                ((Number) counter).longValue();
            }
        }
    }

    public RequestHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Behaves like the one-argument constructor; the second argument is not kept.
     */
    public RequestHandler(int kind, Object unused) {
        this.kind = kind;
    }
}
