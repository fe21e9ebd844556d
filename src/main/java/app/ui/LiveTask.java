/*
 * Dispatches the live broadcast screen's work by an integer kind, so one Runnable class can be
 * posted to the main handler or the background executor. Kinds that touch views run where they are
 * posted. Kinds 2, 4 and 5 make network requests and hand results back through mainHandler as
 * TaskRunner, StreamErrorTask or LiveTask kind 3. Kind 7 queues kind 2 on backgroundExecutor. The
 * default kind checks the publish form and passes a new LiveBroadcast to DeferredAction. All state
 * is read from and written to fields of the shared activity.
 */
package app.ui;

import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.draverio.app.NativeLiveActivity;

import app.io.ApiClient;
import app.text.TextUtil;

import org.json.JSONObject;

// Runs one of the live screen's tasks, chosen by kind.
public final class LiveTask implements Runnable {
    /**
     * Activity whose fields every kind reads and updates; the same instance is passed on to each
     * follow-up task.
     */
    public final NativeLiveActivity activity;
    /**
     * Selects the branch in run(); any value outside 0–9 falls to the default publish branch.
     */
    public final int kind;

    public LiveTask(NativeLiveActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Every case returns, so no branch falls through, and the order of cases in the source
        // does not matter.
        switch (this.kind) {
            case 0: {
                NativeLiveActivity activity = this.activity;
                int i = NativeLiveActivity.MODE_NONE;
                // Kind 0 stops the stream, passing a status that localize picks from the Arabic,
                // English and French texts.
                activity.stopStream(activity.localize("تم الإيقاف", "Stopped", "Arrêté"));
                return;
            }
            case 8: {
                NativeLiveActivity activity2 = this.activity;
                // Without a session, this asks for options to load; with one, the advanced layout
                // toggles between VISIBLE (0) and GONE (8).
                if (activity2.liveSession == null) {
                    activity2.loadOptionsIfReady();
                } else {
                    // hidden is true when the layout is currently VISIBLE, so the ternary picks
                    // GONE; otherwise it picks VISIBLE.
                    boolean hidden = activity2.advancedLayout.getVisibility() == 0;
                    View view = activity2.advancedLayout;
                    view.setVisibility(hidden ? 8 : 0);
                }
                return;
            }
            case 1: {
                NativeLiveActivity activity3 = this.activity;
                // Opens the camera only while a preview start is still pending and the activity is
                // resumed and not destroyed, so a post that runs after pause or teardown does
                // nothing.
                if (activity3.previewStarting && activity3.isResumed && !activity3.isDestroyed) {
                    activity3.openCamera();
                }
                return;
            }
            case 7: {
                NativeLiveActivity activity4 = this.activity;
                // Loading starts only for a resumed, undestroyed activity whose preview surface
                // exists and whose streamId passes LiveBroadcast.isSessionId; otherwise the task
                // does nothing.
                if (activity4.isResumed && !activity4.isDestroyed && activity4.previewView.isAvailable() && LiveBroadcast.isSessionId(activity4.streamId)) {
                    // Releases the current media and disables play before the access check (kind
                    // 2) is queued on the background executor.
                    activity4.releaseMedia();
                    activity4.playButton.setEnabled(false);
                    activity4.statusLabel.setText(activity4.localize("جارٍ تحميل البث…", "Loading stream…", "Chargement du direct…"));
                    activity4.backgroundExecutor.execute(new LiveTask(activity4, 2));
                    return;
                }
                return;
            }
            case 9: {
                NativeLiveActivity activity5 = this.activity;
                int i = NativeLiveActivity.MODE_NONE;
                activity5.startPreviewAfterConsent();
                return;
            }
            default: {
                NativeLiveActivity activity6 = this.activity;
                // Publishing needs a ready stream, no recording or publishing in progress, and a
                // resumed activity; in any other state the task returns without a message.
                if (activity6.streamReady && !activity6.isRecording && !activity6.isPublishing && activity6.isResumed) {
                    String title = TextUtil.getTrimmedText(activity6.titleInput);
                    if (title.isEmpty()) {
                        activity6.titleInput.setError(activity6.localize("أضف عنوانًا", "Add a title", "Ajoutez un titre"));
                        return;
                    } else if (activity6.getCacheDir().getUsableSpace() < 314572800L) {
                        activity6.statusLabel.setText(activity6.localize("يلزم 300 ميغابايت من المساحة المؤقتة للبث", "300 MB of temporary storage is required", "300 Mo d’espace temporaire sont nécessaires"));
                        return;
                    } else {
                        // Spinner positions 0, 1 and 2 map to public, friends and private.
                        String scope = new String[]{"public", "friends", "private"}[activity6.audienceSpinner.getSelectedItemPosition()];
                        // Starts from the JSON options in the launching intent; a missing extra
                        // becomes "{}", and text that fails to parse is replaced by an empty
                        // object.
                        String stringExtra = activity6.getIntent().getStringExtra("options");
                        JSONObject options = null;
                        try {
                            if (stringExtra == null) {
                                stringExtra = "{}";
                            }
                            options = new JSONObject(stringExtra);
                        } catch (java.lang.Exception e) {
                            options = new JSONObject();
                        }
                        try {
                            // Failures from put are ignored, leaving options with whatever was
                            // added before the failure.
                            options.put("body", activity6.descriptionInput.getText().toString());
                            options.put("scope", scope);
                        } catch (java.lang.Exception e) {
                        }
                        // When a session exists, it gets to write the audience into options; if
                        // writeAudience returns false, the advanced layout is shown and nothing is
                        // published.
                        if (activity6.liveSession != null && !activity6.liveSession.writeAudience(options)) {
                            activity6.advancedLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The scope is read back from options, with the spinner value as fallback,
                        // and then removed, so DeferredAction receives it as its own argument and
                        // not inside options.
                        String optString = options.optString("scope", scope);
                        options.remove("scope");
                        // Hides the soft keyboard and clears focus before the form is locked.
                        View currentFocus = activity6.getCurrentFocus();
                        if (currentFocus != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity6.getSystemService("input_method");
                            if (inputMethodManager != null) {
                                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                            currentFocus.clearFocus();
                        }
                        // isRecording is set before the work is queued, so another trigger fails
                        // the guard above. All form controls are then disabled, including the
                        // audience button and the advanced layout tree when present.
                        activity6.isRecording = true;
                        activity6.publishButton.setEnabled(false);
                        activity6.titleInput.setEnabled(false);
                        activity6.descriptionInput.setEnabled(false);
                        activity6.audienceSpinner.setEnabled(false);
                        View view2 = activity6.audienceButton;
                        if (view2 != null) {
                            view2.setEnabled(false);
                        }
                        LinearLayout linearLayout2 = activity6.advancedLayout;
                        if (linearLayout2 != null) {
                            NativeLiveActivity.setEnabledRecursive(linearLayout2, false);
                        }
                        // Flag 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the
                        // screen stays awake while broadcasting.
                        activity6.getWindow().addFlags(128);
                        LiveBroadcast broadcast = new LiveBroadcast(new ApiClient(3, activity6.authHolder));
                        // The broadcast is kept in cleanupTask, and DeferredAction kind 6 runs on
                        // the background executor with the title, scope and options.
                        activity6.cleanupTask = broadcast;
                        activity6.statusLabel.setText(activity6.localize("جارٍ بدء جلسة البث…", "Starting live session…", "Démarrage du direct…"));
                        activity6.backgroundExecutor.execute(new DeferredAction(activity6, broadcast, title, optString, options, 6));
                    }
                }
                return;
            }
            case 2: {
                NativeLiveActivity activity7 = this.activity;
                Handler handler = activity7.mainHandler;
                try {
                    // Runs off the main thread: requests liveAccess for streamId and reads the
                    // state field from the reply.
                    String optString2 = new ApiClient(3, activity7.authHolder).requestJson("/api/community?op=liveAccess&id=" + activity7.streamId, null, "application/json").optString("state");
                    // Only "live" continues. "starting" gives a try-again message, and anything
                    // else gives the ended message; a missing state reads as the empty string and
                    // counts as anything else. Both messages are thrown so the catch reports them.
                    if (!"live".equals(optString2)) {
                        throw new IllegalStateException(activity7.localize("starting".equals(optString2) ? "البث قيد التجهيز. حاول بعد قليل." : "انتهى البث ولا يوجد تسجيل محفوظ", "starting".equals(optString2) ? "Stream is preparing. Try again shortly." : "The stream ended; no recording is saved", "starting".equals(optString2) ? "Direct en préparation. Réessayez bientôt." : "Le direct est terminé ; aucun enregistrement conservé"));
                    }
                    // On success, auth headers built from the loaded session are posted to the
                    // main thread as TaskRunner kind 14.
                    handler.post(new TaskRunner(activity7, LiveBroadcast.authHeaders(((WeTalkHelper) activity7.authHolder.helper).loadSession()), 14));
                    return;
                } catch (java.lang.Exception e2) {
                    // Any failure, from the request or the state check, is posted to the main
                    // thread as StreamErrorTask kind 2.
                    handler.post(new StreamErrorTask(activity7, e2, 2));
                    return;
                }
            }
            case 3: {
                NativeLiveActivity activity8 = this.activity;
                // Runs on the main thread when the permission check fails: clears optionsLoading,
                // and when isSessionCurrent() is true, relabels the audience button as a reload.
                activity8.optionsLoading = false;
                if (activity8.isSessionCurrent()) {
                    activity8.audienceButton.setText(activity8.localize("إعادة تحميل خيارات المحتوى", "Reload content options", "Recharger les options du contenu"));
                    return;
                }
                return;
            }
            case 4: {
                NativeLiveActivity activity9 = this.activity;
                Handler handler2 = activity9.mainHandler;
                try {
                    // Fetches capabilities in the background and posts the JSON to TaskRunner kind
                    // 11, or the exception to StreamErrorTask kind 0.
                    handler2.post(new TaskRunner(activity9, new ApiClient(3, activity9.authHolder).requestJson("/api/live/capabilities", null, "application/json"), 11));
                    return;
                } catch (java.lang.Exception e3) {
                    handler2.post(new StreamErrorTask(activity9, e3, 0));
                    return;
                }
            }
            case 5: {
                NativeLiveActivity activity10 = this.activity;
                Handler handler3 = activity10.mainHandler;
                try {
                    // An empty uid, including a missing field, is treated as a failure.
                    String optString3 = activity10.authHolder.fetchJson("/api/community?op=livePermission", null).optString("uid");
                    if (optString3.isEmpty()) {
                        throw new IllegalStateException(activity10.localize("تعذر التحقق من الحساب", "Could not verify account", "Impossible de vérifier le compte"));
                    }
                    handler3.post(new TaskRunner(activity10, optString3, 12));
                    return;
                } catch (java.lang.Exception e4) {
                    // Every failure ends in kind 3 on the main thread, which resets
                    // optionsLoading; the exception itself is not passed on.
                    handler3.post(new LiveTask(activity10, 3));
                    return;
                }
            }
            case 6:
                // Kind 6 finishes the activity.
                this.activity.finish();
                return;
        }
    }
}
