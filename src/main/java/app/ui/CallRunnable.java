/*
 * Performs a call API request in two steps. One instance makes the blocking request and posts its
 * outcome to the activity's main-thread handler, where a second instance delivers the result
 * unless the activity has finished.
 */
package app.ui;

import android.os.Handler;

import com.draverio.app.NativeCallActivity;

import org.json.JSONObject;

// kind 0 sends the call request off the main thread, kind 1 hands the response to the callback.
public final class CallRunnable implements Runnable {
    public final int kind;
    public final NativeCallActivity activity;
    public final JsonCallback callback;
    public final JSONObject payload;

    /**
     * The two constructors differ only in argument order, and the order sets the kind: payload
     * before callback gives kind 0, callback before payload gives kind 1.
     */
    public CallRunnable(NativeCallActivity activity, JSONObject payload, JsonCallback callback) {
        kind = 0;
        this.activity = activity;
        this.payload = payload;
        this.callback = callback;
    }

    public CallRunnable(NativeCallActivity activity, JsonCallback callback, JSONObject payload) {
        kind = 1;
        this.activity = activity;
        this.callback = callback;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
        case 0: {
            JSONObject payload = this.payload;
            JsonCallback callback = this.callback;
            NativeCallActivity activity = this.activity;
            Handler mainHandler = activity.mainHandler;

            try {
                JSONObject response = activity.controller.request("/api/calls", payload);
                mainHandler.post(new CallRunnable(activity, callback, response));
            } catch (Exception failure) {
                mainHandler.post(new CallErrorReporter(activity, failure, 1));
            }
            return;
        }
        default:
            JsonCallback callback = this.callback;
            JSONObject payload = this.payload;
            NativeCallActivity activity = this.activity;
            // Results that arrive after the activity has finished are dropped. An exception thrown
            // by the callback ends the call through failCall with the exception's message.
            if (activity.isFinished) {
                return;
            }
            try {
                callback.onResult(payload);
            } catch (Exception failure) {
                activity.failCall(failure.getMessage());
            }
        }
    }
}
