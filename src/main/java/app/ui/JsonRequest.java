/*
 * A single blocking call that returns a JSON object or throws IOException.
 */
package app.ui;

import java.io.IOException;

import org.json.JSONObject;

public interface JsonRequest {
    JSONObject run() throws IOException;
}
