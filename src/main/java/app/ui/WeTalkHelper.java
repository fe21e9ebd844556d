/*
 * Acts as one of several unrelated helpers, with kind fixed by the constructor and target holding
 * the object that role works on. That object may be a private SharedPreferences file for the
 * encrypted session, a copied push-message Bundle, a CountDownLatch or a stack of Long scopes, the
 * MainActivity, a sign-in flow, or a request sent to a Play services client. Each method casts
 * target to the type its role expects, so calling a method on an instance built for another role
 * fails with ClassCastException. The session methods chain extractSessionToken, getSessionKey and
 * an AES/GCM cipher, and the notification getters all read through getParam before parsing or
 * localizing the value.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentManager;

import com.draverio.app.MainActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-purpose callback and helper: {@link #kind} selects the role and
 * {@link #target} holds the state that role works on.
 */
public final class WeTalkHelper implements ActivityHost, n.d_2, ActivityResultCallback, a1.j_2, k0.b_2,
        z1.f_2, z1.e_2, z1.c_2, callback.ResultHandle, app.auth.AuthCallback {

    /**
     * Name of the private preferences file that holds the encrypted session under the keys data
     * and iv; the Keystore alias in getSessionKey uses the same string.
     */
    private static final String PREF_FILE = "wetalk-native-session-v2";

    /**
     * Role-specific state, set once by a constructor and cast by every method to the type its kind
     * uses.
     */
    public final Object target;

    /**
     * Builds the session-storage role (kind 2) on the app's private preferences file.
     */
    public WeTalkHelper(Context context) {
        kind = 2;
        target = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Returns a token only when the header starts with wetalk-session= followed by wn1. and
     * exactly 43 characters from A-Z, a-z, 0-9, _ and -, ended by ; or the end of the string. For
     * example, wetalk-session=wn1.<43 chars>; Path=/ yields wn1.<43 chars>. A value with 42 or 44
     * characters, a leading space or another cookie placed first all give null.
     */
    public static String extractSessionToken(String cookieHeader) {
        if (cookieHeader == null) return null;
        Matcher matcher = Pattern
                .compile("^wetalk-session=(wn1\\.[A-Za-z0-9_-]{43})(?:;|$)")
                .matcher(cookieHeader);
        return matcher.find() ? matcher.group(1) : null;
    }

    @Override
    public void loadImage(ImageView view, String identifier) {
        ((MainActivity) target).loadAvatar(view, identifier);
    }

    /**
     * Creates the AES key in the Android Keystore on the first call and returns that same key
     * afterwards, so anything encrypted with it becomes unreadable if the alias is deleted.
     */
    public static SecretKey getSessionKey() throws
            IOException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableKeyException,
            java.security.cert.CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore must be loaded with a null parameter before its aliases can be
        // queried.
        store.load(null);
        final String alias = "wetalk-native-session-v2";
        if (!store.containsAlias(alias)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // GCM with no padding is the only mode this key allows, matching the AES/GCM/NoPadding
            // cipher used by saveSession and loadSession.
            generator.init(new KeyGenParameterSpec.Builder(alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            generator.generateKey();
        }
        return (SecretKey) store.getKey(alias, null);
    }

    /**
     * Validates the value, encrypts it with the Keystore key and writes the ciphertext and IV
     * synchronously; it throws on any failure, so returning normally means the session was
     * persisted.
     */
    public void saveSession(String rawValue) throws
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException,
            UnrecoverableKeyException,
            KeyStoreException,
            java.security.cert.CertificateException,
            IOException {
        // Validation reuses the cookie parser by rebuilding a header, so rawValue must begin with
        // the token; anything after a ; is accepted and stored as well.
        String token = extractSessionToken("wetalk-session=" + rawValue);
        if (token == null) {
            throw new IllegalArgumentException("session");
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the provider generates a fresh one for each encryption; it must be
        // read back with getIV and stored, because decryption cannot work without it.
        cipher.init(Cipher.ENCRYPT_MODE, getSessionKey());

        // The whole rawValue is encrypted, not only the token, and the GCM authentication tag is
        // appended to the ciphertext.
        byte[] encrypted = cipher.doFinal(rawValue.getBytes("UTF-8"));
        String data = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        String iv = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);

        // commit writes synchronously and reports success, unlike apply, which is what lets a
        // false result become an exception here.
        boolean saved = ((SharedPreferences) target)
                .edit()
                .putString("data", data)
                .putString("iv", iv)
                .commit();

        if (!saved) {
            throw new IOException("storage");
        }
    }

    /**
     * Returns the stored token, or null when nothing is saved or the stored data cannot be
     * decrypted.
     */
    public String loadSession() {
        SharedPreferences prefs = (SharedPreferences) target;
        String data = prefs.getString("data", null);
        if (data == null) return null;

        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A missing iv decodes to an empty array, which makes init fail and routes control to
            // the catch below.
            byte[] iv = Base64.decode(prefs.getString("iv", ""), Base64.NO_WRAP);
            // 128 is the GCM tag length in bits and must match the tag produced during encryption.
            cipher.init(Cipher.DECRYPT_MODE, getSessionKey(), new GCMParameterSpec(128, iv));
            byte[] plaintext = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            // Re-parsing the decrypted text drops anything after the token, such as cookie
            // attributes, and gives null if the stored value no longer matches the token pattern.
            return extractSessionToken("wetalk-session=" + new String(plaintext, "UTF-8"));
        } catch (Exception ignored) {
            // Any decryption failure, such as a lost or replaced key or altered data, wipes the
            // stored session, so later calls return null at the data check instead of failing
            // again.
            clearSession();
            return null;
        }
    }

    /**
     * Removes every key in the preferences file, not only data and iv, and ignores the result of
     * commit.
     */
    public void clearSession() {
        ((SharedPreferences) target).edit().clear().commit();
    }

    /**
     * Role selector chosen by the constructor; the int constructors take any value, while the
     * Context and Bundle constructors fix it at 2 and 8.
     */
    public final int kind;

    /**
     * The caller must pass a target whose type matches the methods it will call on this instance.
     */
    public WeTalkHelper(int kind, Object target) { this.kind = kind; this.target = target; }

    /**
     * Accepts only a Google ID token credential. Its token is read through a2.c_2 and handed,
     * together with the status TextView, to a BitmapPostTask case 12 on the activity's background
     * executor. Any other credential type, or any exception while unpacking, falls back to
     * signInFlow.t().
     */
    public void handleCredentialResult(final Object response) {
        final app.state.AppState signInFlow = (app.state.AppState) this.target;
        final n.j_2 credentialResponse = (n.j_2) response;
        try {
            final n.c_2 credential = credentialResponse.a;
            if (credential instanceof n.h_2 && "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.a)) {
                String idToken = a2.c_2.a(((n.h_2) credential).b).c;
                Executor executor = ((MainActivity) signInFlow.activity).backgroundExecutor;
                TextView statusView = (TextView) signInFlow.status;
                executor.execute(new BitmapPostTask(signInFlow, idToken, statusView, 12));
            }
            else {
                signInFlow.t();
            }
        }
        catch (final Exception ex) {
            signInFlow.t();
        }
    }

    /**
     * Every reported error takes the same fallback as an unusable credential.
     */
    public void onAuthResult(final Object error) {
        ((app.state.AppState) this.target).t();
    }

    /**
     * Stores value in the MainActivity field the target screen reads and then opens the tab named
     * by screen; screen must not be null.
     */
    public void navigate(final String screen, final String value) {
        final MainActivity mainActivity = (MainActivity) this.target;

        // A value that findStory does not resolve to a story with a non-empty id is opened as a
        // post instead. For example, story with 42 and no matching story sets postId to 42 and
        // opens the post tab.
        if (screen.equals("story")) {
            JSONObject story = mainActivity.findStory(value);
            if (!story.optString("id").isEmpty()) {
                mainActivity.openStory(story);
                return;
            }
            mainActivity.postId = value;
            mainActivity.openTab("post");
            return;
        } else if (screen.equals("profile")) {
            mainActivity.profileId = value;
        } else if (screen.equals("thread")) {
            mainActivity.peerId = value;
        } else if (screen.equals("post")) {
            mainActivity.postId = value;
        } else if (screen.equals("space") || screen.equals("groupManage") || screen.equals("pageManage")) {
            mainActivity.spaceId = value;
        }
        mainActivity.openTab(screen);
    }

    /**
     * Shows a short message on the MainActivity target (the panels' hosts).
     */
    public void showMessage(String message) {
        ((MainActivity) this.target).showToast(message);
    }

    // Falls back to the legacy "gcm.notification." prefix when the "gcm.n." key is absent.
    public String getParam(final String s) {
        // If the key is present, or is not a gcm.n. key, it is read as is, giving null when
        // absent.
        if (((Bundle) this.target).containsKey(s) || !s.startsWith("gcm.n.")) {
            return ((Bundle) this.target).getString(s);
        }
        // For example, when gcm.n.title is missing the lookup tries gcm.notification.title, and if
        // that is missing too, reading gcm.n.title gives null.
        final String replace = s.startsWith("gcm.n.") ? s.replace("gcm.n.", "gcm.notification.") : s;
        return ((Bundle) this.target).containsKey(replace) ? ((Bundle) this.target).getString(replace) : ((Bundle) this.target).getString(s);
    }

    /**
     * Reads s_loc_args as a JSON array and turns each element into a string, so ["Ali", 3] gives
     * {"Ali", "3"}; returns null when the key is absent, empty or not a valid array.
     */
    public Object[] getLocArgs(final String s) {
        final JSONArray jsonArrayParam = this.getJsonArrayParam(s.concat("_loc_args"));
        if (jsonArrayParam == null) {
            return null;
        }
        final String[] array = new String[jsonArrayParam.length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = jsonArrayParam.optString(i);
        }
        return array;
    }

    public String getLocKey(final String s) {
        return this.getParam(s.concat("_loc_key"));
    }

    /**
     * True for "1" or "true" in any letter case; an absent key or any other value gives false.
     */
    public boolean getBooleanParam(final String s) {
        final String param = this.getParam(s);
        return "1".equals(param) || Boolean.parseBoolean(param);
    }

    /**
     * Returns null rather than 0 when the value is absent, empty or not an int, so callers can
     * tell an unset value from zero; an unparsable value is also logged.
     */
    public Integer getIntegerParam(final String s) {
        final String value = this.getParam(s);
        if (!TextUtils.isEmpty((CharSequence) value)) {
            try {
                return Integer.parseInt(value);
            }
            catch (final NumberFormatException ex) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(s) + "(" + value + ") into an int");
            }
        }
        return null;
    }

    /**
     * Same contract as getIntegerParam, but reads the fixed event-time key as a long.
     */
    public Long getEventTime() {
        final String param = this.getParam("gcm.n.event_time");
        if (!TextUtils.isEmpty((CharSequence) param)) {
            try {
                return Long.parseLong(param);
            }
            catch (final NumberFormatException ex) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix("gcm.n.event_time") + "(" + param + ") into a long");
            }
        }
        return null;
    }

    /**
     * Expects exactly three entries: a colour string for Color.parseColor and two ints, so
     * ["#FF0000", 100, 200] yields {parsed colour, 100, 200}. A wrong length, an unparsable colour
     * or the one rejected colour value below logs a warning and returns null.
     */
    public int[] getLightSettings() {
        final JSONArray jsonArrayParam = this.getJsonArrayParam("gcm.n.light_settings");
        if (jsonArrayParam == null) {
            return null;
        }
        final int[] array = new int[3];
        try {
            if (jsonArrayParam.length() != 3) {
                throw new JSONException("lightSettings don't have all three fields");
            }
            final int color = Color.parseColor(jsonArrayParam.optString(0));
            if (color == -16777216) {
                throw new IllegalArgumentException("Transparent color is invalid");
            }
            array[0] = color;
            // optInt gives 0 for entries that are not numbers, so non-numeric durations do not
            // make the settings fail.
            array[1] = jsonArrayParam.optInt(1);
            array[2] = jsonArrayParam.optInt(2);
            return array;
        }
        catch (final JSONException ex) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArrayParam + ". Skipping setting LightSettings");
        }
        catch (final IllegalArgumentException ex2) {
            Log.w("NotificationParams", "LightSettings is invalid: " + jsonArrayParam + ". " + ex2.getMessage() + ". Skipping setting LightSettings");
        }
        return null;
    }

    /**
     * Needs at least two timings, so [0, 300, 200] gives {0, 300, 200} while [500] is logged and
     * rejected. Each entry is read with optLong, which turns non-numeric entries into 0.
     */
    public long[] getVibrationPattern() {
        final JSONArray jsonArrayParam = this.getJsonArrayParam("gcm.n.vibrate_timings");
        if (jsonArrayParam == null) {
            return null;
        }
        try {
            if (jsonArrayParam.length() <= 1) {
                throw new JSONException("vibrateTimings have invalid length");
            }
            final long[] array = new long[jsonArrayParam.length()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = jsonArrayParam.optLong(i);
            }
            return array;
        }
        catch (final NumberFormatException | JSONException ex) {
            Log.w("NotificationParams", "User defined vibrateTimings is invalid: " + jsonArrayParam + ". Skipping setting vibrateTimings.");
            return null;
        }
    }

    /**
     * Builds a new p0.j_2 on each call from the Context returned by the b3.a_2 provider held in
     * target.
     */
    @Override
    public Object get() {
        final Context context = (Context) ((b3.a_2) this.target).get();
        return new p0.j_2(Integer.valueOf(p0.j_2.e), context, "com.google.android.datatransport.events");
    }

    @Override
    public void accept(final Object client, final Object taskSource) {
        try {
            int kind = this.kind;
            Object target = this.target;
            switch (kind) {
                case 4: {
                    com.google.android.gms.common.internal.a_2 gmsClient = (t1.o1_2) client;
                    z1.i_2 completionSource = (z1.i_2) taskSource;
                    n1.b_2 callback = new n1.b_2(completionSource);
                    t1.p1_2 service = (t1.p1_2) gmsClient.q();
                    o1.v_2 request = (o1.v_2) target;
                    final Parcel obtain = Parcel.obtain();
                    obtain.writeInterfaceToken(service.b);
                    obtain.writeStrongBinder(callback);
                    // The 1 tells the receiving side that a non-null parcelable follows, as the
                    // AIDL parcel layout expects.
                    obtain.writeInt(1);
                    request.writeToParcel(obtain, 0);
                    final Parcel obtain2 = Parcel.obtain();
                    try {
                        service.a.transact(1, obtain, obtain2, 0);
                        // readException rethrows any exception the remote side wrote into the
                        // reply.
                        obtain2.readException();
                    }
                    finally {
                        // Both parcels return to the pool even when transact or readException
                        // throws.
                        obtain.recycle();
                        obtain2.recycle();
                    }
                    return;
                }
                default: {
                    com.google.android.gms.common.internal.a_2 gmsClient = (p1.e_2) client;
                    z1.i_2 completionSource = (z1.i_2) taskSource;
                    p1.b_2 callback = new p1.b_2(completionSource, 1);
                    p1.a_2 service = (p1.n_2) gmsClient.q();
                    u0.e_2 request = (u0.e_2) target;
                    Parcel parcel = service.b();
                    parcel.writeStrongBinder(callback);
                    p1.i_2.c(parcel, request);
                    service.c(parcel, 1);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as RemoteException unchanged, even though accept
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Strips the six-character gcm.n. prefix for log messages, so gcm.n.title becomes title; other
     * keys are returned unchanged.
     */
    public static String stripPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    /**
     * Counts a message as a notification when gcm.n.e or its legacy form gcm.notification.e equals
     * "1".
     */
    public static boolean isNotification(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e"))
                || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    // Copy of the data that keeps only the analytics keys and the sender.
    public Bundle analyticsParams() {
        Bundle source = (Bundle) this.target;
        Bundle bundle = new Bundle(source);
        // Iterates the source keys while removing from the copy, so the set being iterated is
        // never modified.
        for (String s : source.keySet()) {
            if (!s.startsWith("google.c.a.") && !s.equals("from")) {
                bundle.remove(s);
            }
        }
        return bundle;
    }

    public void deliverResult(String s) {
        ((MainActivity) this.target).handleResult(s);
    }

    /**
     * Throws if any scope is still open, reporting the stack size and the innermost scope.
     */
    public void verifyComplete() throws IOException {
        ArrayDeque scopes = (ArrayDeque) this.target;
        if (!scopes.isEmpty()) {
            String message = "data item not completed, stackSize: " + scopes.size() + " scope: " + currentScope();
            throw new IOException(message);
        }
    }

    // Throws only when the current scope differs from the expected one and is -1 or -2.
    public void verifyScope(long expected) throws IOException {
        // For example, expected 5 with a current scope of -1 throws, while a current scope of 7 or
        // 5 returns.
        long scope = currentScope();
        if (scope != expected) {
            if (scope != -1L) {
                if (scope != -2L) {
                    return;
                }
                scope = -2L;
            }
            String message = "expected non-string scope or scope " + expected + " but found " + scope;
            throw new IOException(message);
        }
    }

    /**
     * The head of the deque is the innermost scope and 0 means no open scope; an entry that is not
     * a Long would fail the cast.
     */
    public long currentScope() {
        ArrayDeque scopes = (ArrayDeque) this.target;
        if (scopes.isEmpty()) {
            return 0L;
        }
        return (Long) scopes.peek();
    }

    @Override
    public String getDisplayName() {
        return ((MainActivity) target).displayName;
    }

    @Override
    public Activity getActivity() {
        return (MainActivity) target;
    }

    @Override
    public String getAccountId() {
        return ((MainActivity) target).accountId;
    }

    /**
     * d, e and f all count down the kind 9 latch, so completion, success or failure each release a
     * waiting thread; because the count is one, only the first call has an effect.
     */
    @Override
    public void d() {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void e(Object result) {
        ((CountDownLatch) target).countDown();
    }

    @Override
    public void f(Exception exception) {
        ((CountDownLatch) target).countDown();
    }

    /**
     * sessionGeneration and currentUserId are read on the calling thread and copied into the task,
     * which drops the reply when either has changed by the time it returns.
     */
    @Override
    public void dispatchEvent(String eventName, JSONObject data, JsonCallback2 callback) {
        MainActivity mainActivity = (MainActivity) this.target;
        int counter = mainActivity.sessionGeneration;
        String userId = mainActivity.currentUserId;
        mainActivity.backgroundExecutor.execute(
                new ResultTask(this, eventName, data, counter, userId, callback));
    }

    /**
     * Converts the permission-to-granted map into grant codes, 0 for granted and -1 for denied,
     * then hands them to the fragment of the oldest pending request in the fragment manager's
     * queue; a missing request or an unknown fragment is only logged.
     */
    @Override
    public void onActivityResult(Object result) {
        Map map = (Map) result;
        FragmentManager fragmentManager = (FragmentManager) this.target;
        String[] permissions = (String[]) map.keySet().toArray(new String[0]);
        ArrayList list = new ArrayList<>(map.values());
        int[] grantResults = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            grantResults[i] = ((Boolean) list.get(i)).booleanValue() ? 0 : -1;
        }
        androidx.fragment.app.y_2 requestInfo = (androidx.fragment.app.y_2) fragmentManager.C.pollFirst();
        if (requestInfo == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
            return;
        }
        String who = requestInfo.b;
        androidx.fragment.app.n_2 fragment = fragmentManager.c.c(who);
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
        } else {
            fragment.onRequestPermissionsResult(requestInfo.c, permissions, grantResults);
        }
    }

    @Override
    public boolean isReady() {
        return ((MainActivity) target).ready;
    }

    /**
     * Null covers absent, empty and malformed values alike; only malformed JSON is logged.
     */
    public JSONArray getJsonArrayParam(String s) {
        String value = getParam(s);
        if (!TextUtils.isEmpty(value)) {
            try {
                return new JSONArray(value);
            } catch (JSONException e) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripPrefix(s) + ": " + value + ", falling back to default");
                return null;
            }
        }
        return null;
    }

    /**
     * A literal value for s wins; otherwise s_loc_key names a string resource in packageName,
     * formatted with s_loc_args when those exist. For example, with body missing, body_loc_key set
     * to new_msg and body_loc_args set to ["Ali"], the result is new_msg formatted with Ali. An
     * unknown resource or too few arguments logs and returns null.
     */
    public String getLocalizedString(Resources resources, String packageName, String s) {
        String value = getParam(s);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        String locKey = getLocKey(s);
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        // getIdentifier returns 0 when no resource has that name.
        int identifier = resources.getIdentifier(locKey, "string", packageName);
        if (identifier == 0) {
            Log.w("NotificationParams",
                    stripPrefix(s.concat("_loc_key")) + " resource not found: " + s + " Default value will be used.");
            return null;
        }
        Object[] args = getLocArgs(s);
        if (args == null) {
            return resources.getString(identifier);
        }
        try {
            return resources.getString(identifier, args);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams",
                    "Missing format argument for " + stripPrefix(s) + ": " + Arrays.toString(args) + " Default value will be used.",
                    e);
            return null;
        }
    }

    /**
     * Busy while an overlay is shown or one is pending.
     */
    public boolean isBusy() {
        MainActivity mainActivity = (MainActivity) this.target;
        return mainActivity.currentOverlay != null || mainActivity.overlayPending;
    }

    /**
     * parent is not stored; only kind and target are kept.
     */
    public WeTalkHelper(z0.f_2 parent, c1.a_2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Kind 9 waits on a latch; every other kind keeps a stack of scopes.
    public WeTalkHelper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 9:
                target = new CountDownLatch(1);
                return;
            default:
                // 16 is only the initial capacity; the deque grows as scopes are pushed.
                target = new ArrayDeque<>(16);
                return;
        }
    }

    /**
     * Copies the bundle so later changes by the caller do not reach this helper; a null bundle is
     * rejected with NullPointerException.
     */
    public WeTalkHelper(Bundle bundle) {
        kind = 8;
        if (bundle == null) {
            throw new NullPointerException("data");
        }
        target = new Bundle(bundle);
    }

    /**
     * Relies on generic erasure: the cast to T is unchecked, so any Throwable is thrown as is
     * while the compiler treats it as unchecked. The declared return type only lets callers write
     * throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
