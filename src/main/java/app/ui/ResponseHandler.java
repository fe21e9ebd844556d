/*
 * Forwards a JSON reply or error to the UI thread inside a LoadResultTask, along with the owner
 * and requestId. The kind is passed inverted: kind 0 creates the task with mode 1, and any other
 * kind creates it with mode 0.
 */
package app.ui;

import org.json.JSONObject;

public final class ResponseHandler implements JsonCallback2 {
    public final int kind;
    public final AudienceSelector owner;
    public final int requestId;

    public ResponseHandler(AudienceSelector owner, int requestId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onResult(JSONObject result, Exception error) {
        switch (kind) {
            case 0:
                var holder0 = owner;
                // runOnUiThread runs the task at once when already on the main thread and
                // otherwise posts it there, so onResult can be called from any thread.
                holder0.host.getActivity().runOnUiThread(new LoadResultTask(holder0, requestId, error, result, 1));
                return;
            default:
                var holder1 = owner;
                holder1.host.getActivity().runOnUiThread(new LoadResultTask(holder1, requestId, error, result, 0));
                return;
            }
    }
}
