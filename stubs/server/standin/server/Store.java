/*
 * The stand-in backend's storage, in memory for the life of the process. The identity side (the
 * Identity Toolkit stand-in) keeps accounts with salted PBKDF2 password hashes, the ID tokens it
 * issued, password-reset codes and the mails it "sent" (outbox). The app side keeps profiles,
 * each user's contact and preferences, sessions (the wetalk-session cookie values), browser
 * sign-in tickets, and the community rows: entities, edges, comments, messages and notices.
 * Callers lock the store (synchronized (store)) around each read or change.
 */
package standin.server;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONObject;

final class Store {
    static final long ID_TOKEN_LIFE = 60 * 60_000L;
    static final long TICKET_LIFE = 5 * 60_000L;
    static final long RESET_CODE_LIFE = 60 * 60_000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final String localId;
        final String email;
        byte[] salt;
        byte[] hash;
        String displayName = "";
        String googleSub;
        boolean disabled;
        final long created;

        Account(String localId, String email, long created) {
            this.localId = localId;
            this.email = email;
            this.created = created;
        }
    }

    // What an issued token or code stands for, and until when.
    static final class Grant {
        final String subject;
        final String challenge;
        final long expires;

        Grant(String subject, String challenge, long expires) {
            this.subject = subject;
            this.challenge = challenge;
            this.expires = expires;
        }
    }

    // Identity side.
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> accountByEmail = new HashMap<>();
    final Map<String, String> accountByGoogle = new HashMap<>();
    final Map<String, Grant> idTokens = new HashMap<>();
    final Map<String, Grant> resetCodes = new HashMap<>();
    final List<JSONObject> outbox = new ArrayList<>();

    // App side; profiles keep their sign-up order.
    final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    final Map<String, JSONObject> contacts = new HashMap<>();
    final Map<String, JSONObject> preferences = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Grant> tickets = new HashMap<>();
    final List<JSONObject> entities = new ArrayList<>();
    final List<JSONObject> edges = new ArrayList<>();
    final List<JSONObject> comments = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    final List<JSONObject> notices = new ArrayList<>();
    // Device push tokens: token -> {user, platform}.
    final Map<String, JSONObject> pushTokens = new HashMap<>();
    // Reports on content and comments, for the moderators.
    final List<JSONObject> reports = new ArrayList<>();
    // Each user's friend lists ({id, name, close, members}) and birthday ({date: MM-DD, visibility}).
    final Map<String, List<JSONObject>> friendLists = new HashMap<>();
    final Map<String, JSONObject> birthdays = new HashMap<>();

    // byteCount random bytes as unpadded base64url (32 bytes give 43 characters).
    static String randomToken(int byteCount) {
        byte[] bytes = new byte[byteCount];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String normalizeEmail(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    Account accountByEmail(String email) {
        String id = accountByEmail.get(normalizeEmail(email));
        return id == null ? null : accounts.get(id);
    }

    Account newAccount(String email, long now) {
        // Firebase user ids are 28 characters.
        String localId = randomToken(21);
        Account account = new Account(localId, email.trim(), now);
        accounts.put(localId, account);
        accountByEmail.put(normalizeEmail(email), localId);
        return account;
    }

    static void setPassword(Account account, String password) throws GeneralSecurityException {
        account.salt = new byte[16];
        RANDOM.nextBytes(account.salt);
        account.hash = hash(password, account.salt);
    }

    static boolean checkPassword(Account account, String password) throws GeneralSecurityException {
        return account.hash != null && MessageDigest.isEqual(account.hash, hash(password, account.salt));
    }

    private static byte[] hash(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 20000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    String issueIdToken(Account account, long now) {
        String token = randomToken(48);
        idTokens.put(token, new Grant(account.localId, null, now + ID_TOKEN_LIFE));
        return token;
    }

    // A grant that is still valid at now, or null; expired ones are dropped.
    static Grant valid(Map<String, Grant> grants, String key, long now) {
        Grant grant = key == null ? null : grants.get(key);
        if (grant != null && grant.expires < now) {
            grants.remove(key);
            return null;
        }
        return grant;
    }

    String newSession(String uid) {
        String token = "wn1." + randomToken(32);
        sessions.put(token, uid);
        return token;
    }

    // The signed-in user of a wetalk-session value, or null.
    String sessionUser(String token) {
        return token == null ? null : sessions.get(token);
    }

    /**
     * The profile of the account's app user, made on its first session: the name is the account's
     * display name, or the part of the e-mail before the @.
     */
    JSONObject ensureProfile(Account account, long now) {
        JSONObject profile = profiles.get(account.localId);
        if (profile != null) {
            return profile;
        }
        String name = account.displayName.trim().isEmpty()
                ? account.email.substring(0, Math.max(0, account.email.indexOf('@')))
                : account.displayName.trim();
        profile = Json.of("id", account.localId, "name", name, "avatar", "", "cover", "", "bio", "", "city", "",
                "verified", 0, "role", normalizeEmail(account.email).equals(System.getProperty("wetalk.owner", "")) ? "owner" : "member", "suspended", 0, "created", now);
        profiles.put(account.localId, profile);
        contacts.put(account.localId, Json.of("email", account.email, "phone", ""));
        preferences.put(account.localId, Json.of("messages", true, "interactions", true));
        return profile;
    }
}
