/*
 * Checks Google ID tokens the way a Google sign-in backend does: an RS256 JWT whose signature
 * verifies with Google's token signing certificate, issued by accounts.google.com for the app's
 * web client id, not expired, with a verified e-mail. The certificate is the stand-in Google key's
 * (alias "google" in the key store named by -Dwetalk.google.keystore, made by keytool at build
 * time), with whose private key the device's Credential Manager stand-in signs.
 */
package standin.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

final class GoogleIdTokens {
    // The app's default_web_client_id (src/main/res/values/strings.xml).
    static final String WEB_CLIENT_ID = "wetalk-web.apps.example";

    private static PublicKey googleKey;

    private GoogleIdTokens() {
    }

    private static synchronized PublicKey googleKey() throws IOException, GeneralSecurityException {
        if (googleKey == null) {
            String path = System.getProperty("wetalk.google.keystore");
            if (path == null) {
                throw new IOException("No Google token key (-Dwetalk.google.keystore)");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, StandInServer.STORE_PASSWORD.toCharArray());
            }
            googleKey = store.getCertificate("google").getPublicKey();
        }
        return googleKey;
    }

    /**
     * The token's claims, or an exception whose message says what is wrong with it.
     */
    static JSONObject verify(String token, long now) throws IOException, GeneralSecurityException, JSONException {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        if (parts.length != 3) {
            throw new IOException("malformed token");
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        JSONObject header = new JSONObject(new String(decoder.decode(parts[0]), StandardCharsets.UTF_8));
        if (!"RS256".equals(header.optString("alg"))) {
            throw new IOException("unsupported algorithm");
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(googleKey());
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(decoder.decode(parts[2]))) {
            throw new IOException("bad signature");
        }
        JSONObject claims = new JSONObject(new String(decoder.decode(parts[1]), StandardCharsets.UTF_8));
        String issuer = claims.optString("iss");
        if (!issuer.equals("https://accounts.google.com") && !issuer.equals("accounts.google.com")) {
            throw new IOException("wrong issuer");
        }
        if (!WEB_CLIENT_ID.equals(claims.optString("aud"))) {
            throw new IOException("wrong audience");
        }
        if (claims.optLong("exp") * 1000L < now) {
            throw new IOException("token expired");
        }
        if (claims.optString("sub").isEmpty() || claims.optString("email").isEmpty() || !claims.optBoolean("email_verified")) {
            throw new IOException("no verified e-mail");
        }
        return claims;
    }
}
