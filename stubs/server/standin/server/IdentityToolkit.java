/*
 * Stand-in for Firebase Authentication's REST API (identitytoolkit.googleapis.com/v1), the part
 * the app's AppState calls: accounts:signUp, accounts:signInWithPassword, accounts:sendOobCode
 * (password reset), accounts:resetPassword (the reset link's form) and accounts:signInWithIdp
 * (a Google ID token). Each call needs the project's API key (?key=). Successful calls that sign
 * in answer a Firebase ID token, which the app host's session op turns into a wetalk-session.
 * Errors are HTTP 400 with {"error":{"code":400,"message":CODE}} and Firebase's codes. Unknown
 * e-mails and wrong passwords both give INVALID_LOGIN_CREDENTIALS, and sendOobCode answers the
 * same whether or not the e-mail is registered (e-mail enumeration protection).
 */
package standin.server;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class IdentityToolkit {
    // The app's google_api_key (src/main/res/values/strings.xml).
    static final String API_KEY = "wetalk-example-api-key";

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final Store store;

    IdentityToolkit(Store store) {
        this.store = store;
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String code) {
            super(code);
            this.status = status;
        }

        Refusal(String code) {
            this(400, code);
        }
    }

    void handle(Call call) throws IOException {
        try {
            if (!call.path.startsWith("/v1/accounts:")) {
                throw new Refusal(404, "NOT_FOUND");
            }
            if (!call.method.equals("POST")) {
                throw new Refusal(405, "METHOD_NOT_ALLOWED");
            }
            if (!API_KEY.equals(call.query.get("key"))) {
                throw new Refusal("API key not valid. Please pass a valid API key.");
            }
            JSONObject body;
            try {
                body = call.json();
            } catch (JSONException e) {
                throw new Refusal("INVALID_JSON_PAYLOAD");
            }
            long now = System.currentTimeMillis();
            JSONObject reply;
            synchronized (store) {
                switch (call.path.substring("/v1/accounts:".length())) {
                    case "signUp":
                        reply = signUp(body, now);
                        break;
                    case "signInWithPassword":
                        reply = signInWithPassword(body, now);
                        break;
                    case "sendOobCode":
                        reply = sendOobCode(body, call.exchange.getRequestHeaders().getFirst("X-Firebase-Locale"), now);
                        break;
                    case "resetPassword":
                        reply = resetPassword(body, now);
                        break;
                    case "signInWithIdp":
                        reply = signInWithIdp(body, now);
                        break;
                    default:
                        throw new Refusal(404, "NOT_FOUND");
                }
            }
            call.reply(200, reply);
        } catch (Refusal refusal) {
            if (refusal.status == 404) {
                StandInServer.log("unmatched " + call.method + " " + call.host + call.path);
            }
            call.reply(refusal.status, Json.of("error", Json.of("code", refusal.status, "message", refusal.getMessage())));
        } catch (GeneralSecurityException | JSONException e) {
            call.reply(500, Json.of("error", Json.of("code", 500, "message", "INTERNAL_ERROR")));
        }
    }

    private JSONObject signedIn(String kind, Store.Account account, long now) {
        return Json.of("kind", kind, "localId", account.localId, "email", account.email,
                "displayName", account.displayName, "idToken", store.issueIdToken(account, now),
                "expiresIn", String.valueOf(Store.ID_TOKEN_LIFE / 1000));
    }

    private static String checkedEmail(JSONObject body) throws Refusal {
        String email = body.optString("email").trim();
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal("INVALID_EMAIL");
        }
        return email;
    }

    private static void checkNewPassword(String password) throws Refusal {
        if (password.isEmpty()) {
            throw new Refusal("MISSING_PASSWORD");
        }
        // Characters are counted as code points, so three emoji are too short here even though
        // they make six UTF-16 units.
        if (password.codePointCount(0, password.length()) < 6) {
            throw new Refusal("WEAK_PASSWORD : Password should be at least 6 characters");
        }
    }

    private JSONObject signUp(JSONObject body, long now) throws Refusal, GeneralSecurityException {
        String email = checkedEmail(body);
        String password = body.optString("password");
        checkNewPassword(password);
        if (store.accountByEmail(email) != null) {
            throw new Refusal("EMAIL_EXISTS");
        }
        Store.Account account = store.newAccount(email, now);
        Store.setPassword(account, password);
        account.displayName = body.optString("displayName").trim();
        return signedIn("identitytoolkit#SignupNewUserResponse", account, now);
    }

    private JSONObject signInWithPassword(JSONObject body, long now) throws Refusal, GeneralSecurityException, JSONException {
        String email = checkedEmail(body);
        String password = body.optString("password");
        if (password.isEmpty()) {
            throw new Refusal("MISSING_PASSWORD");
        }
        Store.Account account = store.accountByEmail(email);
        if (account == null || !Store.checkPassword(account, password)) {
            throw new Refusal("INVALID_LOGIN_CREDENTIALS");
        }
        if (account.disabled) {
            throw new Refusal("USER_DISABLED");
        }
        return signedIn("identitytoolkit#VerifyPasswordResponse", account, now).put("registered", true);
    }

    /**
     * A registered address gets a reset mail (kept in the outbox) holding a one-hour code, in the
     * language of the X-Firebase-Locale header.
     */
    private JSONObject sendOobCode(JSONObject body, String locale, long now) throws Refusal {
        if (!"PASSWORD_RESET".equals(body.optString("requestType"))) {
            throw new Refusal("INVALID_REQ_TYPE");
        }
        String email = checkedEmail(body);
        Store.Account account = store.accountByEmail(email);
        if (account != null && !account.disabled) {
            String code = Store.randomToken(32);
            store.resetCodes.put(code, new Store.Grant(account.localId, null, now + Store.RESET_CODE_LIFE));
            store.outbox.add(Json.of("to", account.email, "requestType", "PASSWORD_RESET", "oobCode", code,
                    "language", locale == null ? "" : locale, "sent", now));
        }
        return Json.of("kind", "identitytoolkit#GetOobConfirmationCodeResponse", "email", email);
    }

    /**
     * With newPassword the code is used up and the password replaced; without it the code is only
     * checked, as the reset page does before showing its form.
     */
    private JSONObject resetPassword(JSONObject body, long now) throws Refusal, GeneralSecurityException {
        String code = body.optString("oobCode");
        Store.Grant grant = Store.valid(store.resetCodes, code, now);
        if (grant == null) {
            throw new Refusal("INVALID_OOB_CODE");
        }
        Store.Account account = store.accounts.get(grant.subject);
        if (body.has("newPassword")) {
            String password = body.optString("newPassword");
            checkNewPassword(password);
            Store.setPassword(account, password);
            store.resetCodes.remove(code);
        }
        return Json.of("kind", "identitytoolkit#ResetPasswordResponse", "email", account.email, "requestType", "PASSWORD_RESET");
    }

    /**
     * Signs in with a Google ID token (postBody "id_token=…&providerId=google.com"). The Google
     * account is found by its subject, else linked to the account with its verified e-mail, else
     * a new account is made.
     */
    private JSONObject signInWithIdp(JSONObject body, long now) throws Refusal, JSONException {
        Map<String, String> post = Call.parsePairs(body.optString("postBody"));
        if (!"google.com".equals(post.get("providerId"))) {
            throw new Refusal("INVALID_PROVIDER_ID : Provider Id is not supported.");
        }
        JSONObject claims;
        try {
            claims = GoogleIdTokens.verify(post.get("id_token"), now);
        } catch (IOException | GeneralSecurityException | JSONException | IllegalArgumentException e) {
            throw new Refusal("INVALID_IDP_RESPONSE : " + e.getMessage());
        }
        String sub = claims.optString("sub");
        boolean isNew = false;
        Store.Account account = store.accounts.get(store.accountByGoogle.get(sub));
        if (account == null) {
            account = store.accountByEmail(claims.optString("email"));
            if (account == null) {
                account = store.newAccount(claims.optString("email"), now);
                account.displayName = claims.optString("name");
                isNew = true;
            }
            account.googleSub = sub;
            store.accountByGoogle.put(sub, account.localId);
        }
        if (account.disabled) {
            throw new Refusal("USER_DISABLED");
        }
        return signedIn("identitytoolkit#VerifyAssertionResponse", account, now)
                .put("federatedId", "https://accounts.google.com/" + sub).put("providerId", "google.com")
                .put("emailVerified", true).put("isNewUser", isNew);
    }
}
