/*
 * The app host's sign-in routes. POST /api/native-auth takes an op:
 *  - session {idToken}: turns a Firebase ID token from the Identity Toolkit stand-in into a
 *    wetalk-session cookie, making the user's profile on the first session (the form's terms
 *    text, sent along, is not used); errors are 400 {"error":{"message":CODE}}, the form the
 *    app's RequestHandler reads;
 *  - exchange {ticket, verifier}: finishes a browser sign-in, checking the single-use ticket and
 *    that SHA-256 of the PKCE verifier (base64url) is the challenge the browser signed in with;
 *  - logout: ends the cookie's session (401 without one) and expires the cookie.
 * GET /native-auth?challenge=…&method=S256 is the browser's sign-in page, and its form's POST
 * checks the e-mail and password and redirects to the App Link
 * https://service.example/native-auth/callback?ticket=….
 */
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import org.json.JSONObject;

final class NativeAuth {
    static final String COOKIE = "wetalk-session";
    private static final String CALLBACK = "https://service.example/native-auth/callback";

    private final Store store;

    NativeAuth(Store store) {
        this.store = store;
    }

    static String sessionCookie(String token) {
        return COOKIE + "=" + token + "; Path=/; HttpOnly; Secure; SameSite=Lax";
    }

    void api(Call call) throws IOException {
        if (!call.method.equals("POST")) {
            call.fail(405, "Method not allowed");
            return;
        }
        String op = call.param("op");
        long now = System.currentTimeMillis();
        switch (op) {
            case "session":
                session(call, now);
                return;
            case "exchange":
                exchange(call, now);
                return;
            case "logout":
                logout(call);
                return;
            default:
                StandInServer.log("unmatched op " + call.method + " " + call.host + call.path + " op=" + op);
                call.fail(404, "Unknown op: " + op);
        }
    }

    private void session(Call call, long now) throws IOException {
        String token;
        String uid;
        synchronized (store) {
            Store.Grant grant = Store.valid(store.idTokens, call.param("idToken"), now);
            Store.Account account = grant == null ? null : store.accounts.get(grant.subject);
            if (account == null) {
                call.reply(400, Json.of("error", Json.of("code", 400, "message", "INVALID_ID_TOKEN")));
                return;
            }
            if (account.disabled) {
                call.reply(400, Json.of("error", Json.of("code", 400, "message", "USER_DISABLED")));
                return;
            }
            store.ensureProfile(account, now);
            uid = account.localId;
            token = store.newSession(uid);
        }
        call.header("Set-Cookie", sessionCookie(token));
        call.reply(200, Json.of("ok", true, "uid", uid));
    }

    private void exchange(Call call, long now) throws IOException {
        String token;
        synchronized (store) {
            String ticket = call.param("ticket");
            Store.Grant grant = Store.valid(store.tickets, ticket, now);
            // A ticket is used once, whatever the outcome.
            store.tickets.remove(ticket);
            Store.Account account = grant == null ? null : store.accounts.get(grant.subject);
            if (account == null || account.disabled || !grant.challenge.equals(challengeOf(call.param("verifier")))) {
                call.fail(400, "The sign-in request is invalid or has expired");
                return;
            }
            store.ensureProfile(account, now);
            token = store.newSession(account.localId);
        }
        call.header("Set-Cookie", sessionCookie(token));
        call.reply(200, Json.of("ok", true));
    }

    private void logout(Call call) throws IOException {
        synchronized (store) {
            String token = call.cookie(COOKIE);
            if (store.sessionUser(token) == null) {
                call.fail(401, "Sign in required");
                return;
            }
            store.sessions.remove(token);
        }
        call.header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0; HttpOnly; Secure; SameSite=Lax");
        call.reply(200, Json.of("ok", true));
    }

    static String challengeOf(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- The browser's sign-in page -----

    void page(Call call) throws IOException {
        String challenge = call.param("challenge");
        if (!challenge.matches("[A-Za-z0-9_-]{43}") || !"S256".equals(call.param("method"))) {
            call.html(400, page("Invalid sign-in request", "<p>Start signing in from the WeTalk app.</p>"));
            return;
        }
        if (call.method.equals("GET")) {
            call.html(200, form(challenge, ""));
            return;
        }
        String email = call.param("email");
        String ticket = null;
        synchronized (store) {
            Store.Account account = store.accountByEmail(email);
            try {
                if (account != null && !account.disabled && Store.checkPassword(account, call.param("password"))) {
                    ticket = Store.randomToken(32);
                    store.tickets.put(ticket, new Store.Grant(account.localId, challenge, System.currentTimeMillis() + Store.TICKET_LIFE));
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        if (ticket == null) {
            call.html(200, form(challenge, "Incorrect email or password"));
            return;
        }
        call.redirect(CALLBACK + "?ticket=" + ticket);
    }

    private static String form(String challenge, String error) {
        return page("Sign in to WeTalk",
                (error.isEmpty() ? "" : "<p role=\"alert\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"/native-auth\">"
                + "<input type=\"hidden\" name=\"challenge\" value=\"" + escape(challenge) + "\">"
                + "<input type=\"hidden\" name=\"method\" value=\"S256\">"
                + "<label>Email <input type=\"email\" name=\"email\" required></label>"
                + "<label>Password <input type=\"password\" name=\"password\" required></label>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private static String page(String title, String content) {
        return "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1>" + content + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
