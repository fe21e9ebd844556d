/*
 * Stand-in for Firebase Cloud Messaging's stored token (renamed here): the token and its JSON form
 * for saving.
 */
package support;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenState {
    public String token;

    public static String encode(String token, String appVersion, long timestamp) {
        try {
            return new JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", timestamp).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
