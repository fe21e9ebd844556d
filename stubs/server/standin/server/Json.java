/*
 * Small JSON helpers of the stand-in backend (org.json, as the app uses).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {
    private Json() {
    }

    // Alternating keys and values: of("ok", true) gives {"ok":true}.
    static JSONObject of(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                object.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    // A deep copy, so a reply never shares rows with the store.
    static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void add(JSONArray array, JSONObject row) {
        array.put(copy(row));
    }
}
