/*
 * Stand-in for AndroidX Credentials' CredentialManager (R8-renamed) with Google's provider, on a
 * device signed in to one Google account: the e-mail in the system property
 * wetalk.device.account (display name in wetalk.device.account.name). A request whose options ask
 * for a Google ID token credential is answered, on the given executor, with a CustomCredential
 * holding an ID token for that account: an RS256 JWT from accounts.google.com for the option's
 * server client id, signed with the stand-in Google key (alias "google" in the key store named
 * by wetalk.google.keystore, made by keytool at build time), which the backend stand-in checks.
 * With no account, no key or no such option the error callback gets a GetCredentialException
 * (TYPE_NO_CREDENTIAL); a request whose signal is cancelled gets no answer.
 */
package n;

import android.content.Context;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;
import android.os.CancellationSignal;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class f_2 {
    public static final String TYPE_GOOGLE_ID_TOKEN = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_PASSWORD = "wetalk-stand-in";

    public static f_2 create(Context context) {
        return new f_2();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal signal, Executor executor, d_2 callback) {
        Object outcome;
        try {
            outcome = answer(request);
        } catch (Exception e) {
            outcome = new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available");
        }
        Object result = outcome;
        executor.execute(() -> {
            if (signal != null && signal.isCanceled()) {
                return;
            }
            if (result instanceof j_2) {
                callback.handleCredentialResult(result);
            } else {
                callback.onAuthResult(result);
            }
        });
    }

    private static Object answer(GetCredentialRequest request) throws Exception {
        String email = System.getProperty("wetalk.device.account", "");
        String keyStorePath = System.getProperty("wetalk.google.keystore");
        for (CredentialOption option : request.getCredentialOptions()) {
            if (!TYPE_GOOGLE_ID_TOKEN.equals(option.getType()) || email.isEmpty() || keyStorePath == null) {
                continue;
            }
            String clientId = option.getCredentialRetrievalData().getString("serverClientId");
            String nonce = option.getCredentialRetrievalData().getString("requestId");
            Bundle data = new Bundle();
            data.putString("idToken", idToken(keyStorePath, clientId, email, nonce));
            h_2 credential = new h_2();
            credential.a = TYPE_GOOGLE_ID_TOKEN;
            credential.b = data;
            j_2 response = new j_2();
            response.a = credential;
            return response;
        }
        return new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available");
    }

    private static String idToken(String keyStorePath, String clientId, String email, String nonce) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            store.load(in, KEY_PASSWORD.toCharArray());
        }
        PrivateKey key = (PrivateKey) store.getKey("google", KEY_PASSWORD.toCharArray());
        long now = System.currentTimeMillis() / 1000;
        // The account's stable subject id, from its address.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(email.toLowerCase(java.util.Locale.ROOT).getBytes(StandardCharsets.UTF_8));
        String sub = new java.math.BigInteger(1, java.util.Arrays.copyOf(digest, 8)).toString();
        JSONObject claims = new JSONObject()
                .put("iss", "https://accounts.google.com")
                .put("azp", clientId)
                .put("aud", clientId)
                .put("sub", sub)
                .put("email", email)
                .put("email_verified", true)
                .put("name", System.getProperty("wetalk.device.account.name", ""))
                .put("iat", now)
                .put("exp", now + 3600);
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String signed = encoder.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(signed.getBytes(StandardCharsets.US_ASCII));
        return signed + "." + encoder.encodeToString(signature.sign());
    }
}
