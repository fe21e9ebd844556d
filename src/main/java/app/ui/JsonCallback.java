/*
 * Callback interface that receives one JSONObject result.
 */
package app.ui;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject obj);
}
