/*
 * Handles a call API reply in one of two ways chosen by mode. Mode 0 marks the activity connected
 * and accepts the call. Any other mode reads the call id and ICE servers from the reply and starts
 * the call. It then posts a CallActionTask with mode 5 to run 700 ms later.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import org.json.JSONObject;

/**
 * Handles a call response: mode 0 accepts the call; any other mode stores the
 * call id, starts the call with the returned ICE servers and schedules the
 * follow-up task.
 */
public final class SessionCallback implements JsonCallback {
    public final int mode;
    public final NativeCallActivity activity;

    public SessionCallback(NativeCallActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject r) {
        switch (mode) {
            case 0 -> {
                activity.isConnected = true;
                activity.acceptCall();
            }
            default -> {
                final var activity = this.activity;
                // optString yields an empty string when "id" is absent, so callId is not set to
                // null here.
                activity.callId = r.optString("id");
                activity.isConnected = true;
                // optJSONArray yields null when "iceServers" is absent, and that null is passed
                // straight to startCall.
                activity.startCall(r.optJSONArray("iceServers"), true);
                // The follow-up runs on mainHandler 700 ms after startCall returns.
                activity.mainHandler.postDelayed(new CallActionTask(activity, 5), 700L);
            }
        }
    }
}
