/*
 * Completes a native sign-in once the browser returns to the app. handleCallback checks the
 * incoming URI against a fixed HTTPS host and path and requires exactly one well-formed ticket. It
 * pairs that ticket with a PKCE verifier saved in private preferences, which must be under fifteen
 * minutes old. It then queues a single SwitchTask on the shared executor. exchangeTicket POSTs the
 * ticket and verifier as JSON and returns the Set-Cookie values only when the server answers 200
 * with "ok": true.
 */
package app.ui;

import android.net.Uri;
import android.widget.Toast;

import com.draverio.app.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/** Native sign-in flow using a fixed HTTPS callback and a stored PKCE verifier. */
public final class NativeAuthHandler {
    /**
     * Static, so every handler shares this one worker thread and queued tasks run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final MainActivity activity;
    public final MainActivityTask session;
    /**
     * Set before the task is queued; while it is true, handleCallback drops further callbacks
     * without a message.
     */
    public boolean inFlight;

    public NativeAuthHandler(MainActivity activity, MainActivityTask session) { this.activity = activity; this.session = session; }

    /** Exchanges the ticket and verifier; returns the Set-Cookie values, or an empty list when refused. */
    public static List exchangeTicket(String ticket, String verifier) throws java.io.IOException, org.json.JSONException {
        HttpsURLConnection c = (HttpsURLConnection) new java.net.URL("https://service.example/api/native-auth").openConnection();
        try {
            // With redirects disabled, a 3xx fails the 200 check below and counts as a refusal
            // rather than being followed; connect and read each time out after 15 s.
            c.setRequestMethod("POST"); c.setInstanceFollowRedirects(false); c.setConnectTimeout(15000); c.setReadTimeout(15000); c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json"); c.setRequestProperty("Accept", "application/json"); c.setRequestProperty("User-Agent", "ClientAndroid/2.0.0");
            // The body looks like {"op":"exchange","ticket":"…","verifier":"…"}, encoded as UTF-8.
            byte[] w = new JSONObject().put("op", "exchange").put("ticket", ticket).put("verifier", verifier).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            c.setFixedLengthStreamingMode(w.length); try (java.io.OutputStream o = c.getOutputStream()) { o.write(w); }
            // Any non-200 status returns an empty list instead of throwing, so callers see refusal
            // and failure the same way.
            if (c.getResponseCode() != 200) return java.util.Collections.emptyList();
            java.io.ByteArrayOutputStream ready = new java.io.ByteArrayOutputStream();
            // The size check runs before each write; for example, 8000 bytes already buffered plus
            // a 1024-byte read gives 9024 > 8192, which throws.
            try (java.io.InputStream in = c.getInputStream()) { byte[] b = new byte[1024]; for (int n; (n = in.read(b)) != -1;) { if (ready.size() + n > 8192) throw new java.io.IOException("Unexpected response"); ready.write(b, 0, n); } }
            // A missing or non-boolean "ok" counts as false, while a body that is not JSON throws
            // JSONException.
            if (!new org.json.JSONObject(ready.toString("UTF-8")).optBoolean("ok", false)) return java.util.Collections.emptyList();
            List cookies = new ArrayList();
            // Header names are compared case-insensitively; the status line's null key never
            // matches, because equalsIgnoreCase(null) is false.
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && header.getValue() != null)
                for (String value : header.getValue()) if (value != null && value.length() <= 8192 && value.indexOf('\r') < 0 && value.indexOf('\n') < 0) cookies.add(value);
            // More than 16 acceptable cookies gives an empty list, so the caller gets all of them
            // or none.
            return cookies.size() <= 16 ? cookies : java.util.Collections.emptyList();
        } finally { c.disconnect(); }
    }

    /**
     * Looser than handleCallback: it ignores the fragment and query and only matches scheme, host,
     * port, user info and path; a parse failure returns false.
     */
    public static boolean isCallbackUri(String value) {
        try {
            Uri u = Uri.parse(value);
            return "https".equals(u.getScheme()) && "service.example".equals(u.getHost()) && (u.getPort() == -1 || u.getPort() == 443)
                && u.getUserInfo() == null && "/native-auth/callback".equals(u.getPath());
        } catch (RuntimeException ignored) { return false; }
    }

    /** Accepts only the fixed HTTPS callback and starts a single background exchange of its ticket. */
    public final void handleCallback(String value) {
        // Stays null unless every URI check and the format check pass.
        String ticket = null;
        try {
            Uri u = Uri.parse(value);
            // Exactly one query name and one ticket value are allowed, so "?ticket=a&ticket=b" and
            // "?ticket=a&x=1" are both rejected.
            if ("https".equals(u.getScheme()) && "service.example".equals(u.getHost())
                && (u.getPort() == -1 || u.getPort() == 443) && u.getUserInfo() == null
                && u.getFragment() == null && "/native-auth/callback".equals(u.getPath()) && u.getQueryParameterNames().size() == 1
                && u.getQueryParameters("ticket").size() == 1) {
                ticket = u.getQueryParameter("ticket");
                // The ticket must be 32 to 256 characters of letters, digits, '_' or '-'.
                if (!(ticket != null && ticket.matches("[A-Za-z0-9_-]{32,256}"))) {
                    ticket = null;
                }
            }
        } catch (RuntimeException ignored) { ticket = null; }
        // Mode 0 is Context.MODE_PRIVATE.
        android.content.SharedPreferences pending = activity.getSharedPreferences("native-auth-pkce", 0);
        String verifier = pending.getString("verifier", null);
        // A missing "created" defaults to 0, which makes age huge and gets it rejected; a negative
        // age from a clock moved backwards is also rejected.
        long age = System.currentTimeMillis() - pending.getLong("created", 0L);
        // The limit is 15 × 60 000 = 900 000 ms, and the verifier must be exactly 43 characters
        // from the same letter, digit, '_' and '-' set.
        if (ticket == null || verifier == null || !verifier.matches("[A-Za-z0-9_-]{43}") || age < 0 || age > 15 * 60_000L) {
            // Says the sign-in request expired and to start again from the app; it is shown for
            // every rejection, including a bad ticket.
            Toast.makeText(activity, "انتهى طلب تسجيل الدخول. ابدأ تسجيل الدخول من التطبيق مجددًا.", Toast.LENGTH_LONG).show();
            return;
        }
        // Checked only after validation, so a duplicate valid callback during an exchange is
        // dropped silently.
        if (inFlight) return;
        inFlight = true;
        String t = ticket, v = verifier;
        executor.execute(new BitmapPostTask(this, t, v, 18));
    }
}
