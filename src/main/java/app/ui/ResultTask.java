/*
 * Runnable with three roles chosen by its constructor. Kind 0 finishes a sent message on the
 * screen. Kind 1 performs an API request and posts a kind-2 task with the same generation and key
 * to the main handler. Kind 2 compares that generation and key with the activity's current state,
 * drops stale results, and otherwise hands them to the callback. The generic fields hold different
 * types for each kind and are cast back in run.
 */
package app.ui;

import android.widget.EditText;

import com.draverio.app.MainActivity;

import java.io.Serializable;

import org.json.JSONObject;

public final class ResultTask implements Runnable {
    public final int kind;
    /**
     * For kind 2, payload holds the callback and callback holds the response, the reverse of their
     * names.
     */
    public final Object owner;
    public final int generation;
    public final String key;
    public final Serializable extra;
    public final Object payload;
    public final Object callback;

    public ResultTask(MainActivity owner, String key, EditText callback, String extra, int generation, String payload) {
        kind = 0;
        this.owner = owner;
        this.key = key;
        this.callback = callback;
        this.extra = extra;
        this.generation = generation;
        this.payload = payload;
    }

    public ResultTask(WeTalkHelper owner, String key, JSONObject payload, int generation, String extra, JsonCallback2 callback) {
        kind = 1;
        this.owner = owner;
        this.key = key;
        this.payload = payload;
        this.generation = generation;
        this.extra = extra;
        this.callback = callback;
    }

    public ResultTask(WeTalkHelper owner, int generation, String key, Exception extra, JsonCallback2 payload, JSONObject callback) {
        kind = 2;
        this.owner = owner;
        this.generation = generation;
        this.key = key;
        this.extra = extra;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                EditText input = (EditText) callback;
                String body = (String) extra;
                String recipient = (String) payload;
                // Drops the result if the user left the thread, switched peer, or the message
                // input was replaced.
                if (!activity.currentTab.equals("thread") || !activity.peerId.equals(key)
                        || activity.messageInput != input) {
                    break;
                }
                // Clears the input only if its trimmed text still equals the sent body, so text
                // typed since sending stays.
                if (activity.messageInput == input && input.getText().toString().trim().equals(body)) {
                    input.setText("");
                }
                // resetState runs only while attachmentGeneration still equals the generation
                // captured with this task.
                if (generation == activity.attachmentGeneration) {
                    activity.resetState();
                }
                // A cached profile whose id matches the recipient is dropped.
                if (activity.currentProfile != null
                        && activity.currentProfile.optString("id").equals(recipient)) {
                    activity.currentProfile = null;
                }
                activity.updateComposerState();
                activity.loadMessages(false, true);
                break;
            }

            case 1: {
                WeTalkHelper helper = (WeTalkHelper) owner;
                String url = key;
                JSONObject request = (JSONObject) payload;
                String apiUrl = (String) extra;
                JsonCallback2 callback = (JsonCallback2) this.callback;
                MainActivity activity = (MainActivity) helper.target;
                Exception error = null;
                JSONObject response = null;
                try {
                    // The request runs on whatever thread runs this task; an exception is captured
                    // so it reaches the callback instead of propagating.
                    response = activity.apiClient.request(url, request);
                } catch (Exception exception) {
                    error = exception;
                }
                // extra is passed on as the key that kind 2 checks against currentUserId.
                activity.mainHandler.post(new ResultTask(helper, generation, apiUrl, error, callback, response));
                break;
            }

            case 2: {
                WeTalkHelper helper = (WeTalkHelper) owner;
                Exception error = (Exception) extra;
                JsonCallback2 callback = (JsonCallback2) payload;
                JSONObject response = (JSONObject) this.callback;
                MainActivity activity = (MainActivity) helper.target;
                // Ignored if the activity is finishing or destroyed, if sessionGeneration has moved
                // past this generation, or if the signed-in user changed.
                if (activity.isFinishing() || activity.isDestroyed()
                        || generation != activity.sessionGeneration
                        || !key.equals(activity.currentUserId)) {
                    break;
                }
                // A 401 ends the session. sessionGeneration is bumped first, so any other pending
                // results fail the generation check. State, the chooser dialog, the stored session,
                // the user fields and the image cache are then cleared, and the sign-in form is
                // shown; the callback is not called.
                if (error instanceof HttpStatusException
                        && ((HttpStatusException) error).statusCode == 401) {
                    activity.sessionGeneration++;
                    activity.resetState();
                    if (activity.chooserDialog != null) activity.chooserDialog.dismiss();
                    ((WeTalkHelper) activity.apiClient.helper).clearSession();
                    activity.currentUserId = "";
                    activity.currentUser = new JSONObject();
                    activity.imageCache.evictAll();
                    activity.showAuthForm(false);
                    break;
                }
                // Otherwise the callback gets the response with a null error, or a null response
                // with the error.
                callback.onResult(response, error);
                break;
            }
        }
    }
}
