/*
 * Packs many small deferred UI and callback actions into one Runnable. The constructor stores a
 * kind code and a target object. run() switches on the kind, casts the target to the type that
 * kind expects and performs one action on it. Each kind must be paired with a target of the
 * matching type, because a mismatch only fails with ClassCastException when run() executes, not at
 * construction. Kinds 0 to 16 each have their own branch, and every other value falls to the
 * default branch, which treats the target as a ServiceIntentHandler.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.draverio.app.IntroActivity;
import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;

import callback.ResultHandle;
import errors.ErrorResult;
import holder.HandleHolder;
import messaging.ServiceIntentHandler;
import messaging.TaskSource;
import prefs.PrefsWriter;
import provider.HandleProvider;
import queue.SchedulerQueue;

import java.util.ArrayDeque;

import org.json.JSONObject;

public final class ActionRunnable3 implements Runnable {
    /**
     * Selects the branch in run(). Negative values and values above 16 all reach the default
     * branch.
     */
    public final int kind;
    /**
     * Receiver of the action. Its runtime type must match what the chosen kind casts it to.
     */
    public final Object target;

    public ActionRunnable3(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                IntroActivity introActivity = (IntroActivity) this.target;
                introActivity.getClass();
                introActivity.startActivity(new Intent(introActivity, MainActivity.class).addFlags(131072));
                // finish() closes the intro activity only after the start request for MainActivity
                // has been issued.
                introActivity.finish();
                return;
            case 1:
                ((Dialog) this.target).dismiss();
                return;
            case 2:
                ((Button) this.target).performClick();
                return;
            case 3:
                // The dialog is read from slot 0 of an array when run() executes, so the holder
                // can fill that slot after this runnable is created. A slot that is still null
                // means there is nothing to dismiss.
                AlertDialog[] dialogs = (AlertDialog[]) this.target;
                AlertDialog alertDialog = dialogs[0];
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                return;
            case 4:
                ((AttachStateListener) this.target).state.startLoading();
                return;
            case 5:
                CallRendererEvents callEvents = (CallRendererEvents) this.target;
                NativeCallActivity callActivity = callEvents.activity;
                // Skips UI work once the call activity has finished. Kind 5 also sets
                // remoteVideoActive before updating, while kind 6 only calls updateCallUi.
                if (!callActivity.isFinished) {
                    callActivity.remoteVideoActive = true;
                    callEvents.activity.updateCallUi();
                }
                return;
            case 6:
                NativeCallActivity adapterCallActivity = ((RendererEventsAdapter) this.target).activity;
                if (!adapterCallActivity.isFinished) {
                    adapterCallActivity.updateCallUi();
                }
                return;
            case 7:
                ((MemoryGame) this.target).host.openGame("memory");
                return;
            case 8:
                LinkPreviewView linkPreviewView = (LinkPreviewView) this.target;
                int requestId = linkPreviewView.requestId;
                String url = linkPreviewView.url;
                // A preview request is sent only when all four checks hold: requestId is still
                // current, the view is not collapsed, the url is non-empty, and the supplied text
                // is empty. For example, a non-empty url with text already present sends nothing.
                if (linkPreviewView.isCurrent(requestId) && !linkPreviewView.collapsed && !url.isEmpty() && ((String) linkPreviewView.textSupplier.get()).isEmpty()) {
                    JSONObject request = new JSONObject();
                    try {
                        request.put("op", "linkPreview");
                        request.put("url", url);
                    } catch (Exception ignored) {
                    }
                    // The request is dispatched even if building the JSON threw, carrying whatever
                    // fields were set. The captured requestId and url are handed to the
                    // DeferredRequest along with the view.
                    linkPreviewView.host.dispatchEvent("/api/community", request, new DeferredRequest(linkPreviewView, requestId, url, 2));
                }
                return;
            case 9:
                ((LiveBroadcast) this.target).abort();
                return;
            case 10:
                ((SignInHubActivity) this.target).invalidateOptionsMenu();
                return;
            case 11:
                androidx.activity.h_2.b((androidx.activity.h_2) this.target);
                return;
            case 12:
                TaskSource taskSource = (TaskSource) this.target;
                ((SchedulerQueue) taskSource.scheduler).schedule(new SwitchCallback(10, taskSource));
                return;
            case 13:
                ResultHandle resultHandle = (ResultHandle) this.target;
                ((WeTalkHelper) resultHandle).handleCredentialResult(null);
                return;
            case 14:
                ((WeTalkHelper) ((HandleProvider) this.target).getHandle()).onAuthResult(new ErrorResult("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 4));
                return;
            case 15:
                ((WeTalkHelper) ((HandleHolder) this.target).getHandle()).onAuthResult(new ErrorResult("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.", 4));
                return;
            case 16:
                PrefsWriter prefsWriter = (PrefsWriter) this.target;
                // Holds the deque's monitor for the whole iteration and write, so code that locks
                // the same deque cannot change the entries mid-serialization.
                synchronized (((ArrayDeque) prefsWriter.entries)) {
                    SharedPreferences.Editor editor = ((SharedPreferences) prefsWriter.prefs).edit();
                    String key = (String) prefsWriter.key;
                    // Every entry is followed by the separator, including the last one.
                    StringBuilder builder = new StringBuilder();
                    for (String entry : (ArrayDeque<String>) prefsWriter.entries) {
                        builder.append(entry);
                        builder.append((String) prefsWriter.separator);
                    }
                    // For entries a and b with a comma separator, the stored string is "a,b,".
                    // commit() writes synchronously on this thread, while the lock is still held.
                    editor.putString(key, builder.toString()).commit();
                }
                return;
            default:
                ServiceIntentHandler serviceIntentHandler = (ServiceIntentHandler) this.target;
                // Logs a warning naming the intent's action, then completes the handler's task
                // with null.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + serviceIntentHandler.intent.getAction() + " finishing.");
                serviceIntentHandler.task.complete(null);
                return;
        }
    }
}
