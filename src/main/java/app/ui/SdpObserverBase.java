/*
 * Base for WebRTC SDP callbacks that routes create and set failures to the call activity's main
 * handler. The success callbacks are no-ops that subclasses can override.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

import app.tasks.TaskSource;

import java.util.LinkedHashMap;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public abstract class SdpObserverBase implements SdpObserver {
    /**
     * Typed as Object because it holds either the call activity or a LinkedHashMap, depending on
     * the constructor. The failure callbacks cast it to NativeCallActivity, so only observers
     * built with the activity may receive them.
     */
    public Object host;

    public SdpObserverBase(NativeCallActivity activity) {
        this.host = activity;
    }

    public SdpObserverBase() {
        this.host = new LinkedHashMap();
    }

    // No observer overrides describe or onSessionReady, so neither can stay abstract.
    public String describe() { return getClass().getSimpleName(); }

    public void onCreateFailure(String error) {
        NativeCallActivity activity = (NativeCallActivity)this.host;
        // The failure is posted to the main handler instead of being handled here, because WebRTC
        // calls observers on its own thread. Mode 0 here and mode 1 in onSetFailure tell
        // NativeCallTask which step failed.
        activity.mainHandler.post(new NativeCallTask(this, error, 0));
    }

    public void onCreateSuccess(SessionDescription description) {
    }

    public void onSessionReady(TaskSource source) { }

    public void onSetFailure(String error) {
        NativeCallActivity activity = (NativeCallActivity)this.host;
        activity.mainHandler.post(new NativeCallTask(this, error, 1));
    }

    public void onSetSuccess() {
    }

    // Leaves the host unset.
    public SdpObserverBase(int unused) {
    }
}
