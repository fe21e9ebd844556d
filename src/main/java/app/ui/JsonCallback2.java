/*
 * Receives the outcome of an API request: the response with a null error, or a null response with
 * the exception.
 */
package app.ui;

import org.json.JSONObject;

public interface JsonCallback2 {
  void onResult(JSONObject object, Exception error);
}
