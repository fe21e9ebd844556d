/*
 * Applies one of two kinds of late result to the activity, chosen by the state value each
 * constructor sets: state 0 handles a finished attachment upload, and any other state fires a
 * pending news-feed page action. Both paths first compare a captured generation with the
 * activity's live counters, so a result that arrives after the user has moved on is dropped
 * without effect. The six shared fields hold different types in each state and are cast back in
 * run, so each constructor and its branch in run must agree on which value sits in which field.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class UploadResultTask implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final int slot;
    public final Object dialog;
    public final String path;
    public final Object error;
    public final Object result;
    public final int state;

    /**
     * Upload constructor. When error is null, run reads url and type from result without a null
     * check, so result must be non-null in that case.
     */
    public UploadResultTask(MainActivity activity, int generation, int slot, Dialog dialog, String path, Exception error, JSONObject result) {
        this.state = 0;
        this.activity = activity;
        this.generation = generation;
        this.slot = slot;
        this.dialog = dialog;
        this.path = path;
        this.error = error;
        this.result = result;
    }

    /**
     * Feed-paging constructor. The values go into the shared fields: dialog holds the int[]
     * generation box, path the user id, slot the request generation, error the footer and result
     * the action holder, and run's default branch reads them back in that mapping.
     */
    public UploadResultTask(MainActivity activity, int generation, int[] imageLoadGeneration, String requestUserId, int requestGeneration, SectionLayout footer, Runnable[] imageResultAction) {
        this.state = 1;
        this.activity = activity;
        this.generation = generation;
        this.dialog = imageLoadGeneration;
        this.path = requestUserId;
        this.slot = requestGeneration;
        this.error = footer;
        this.result = imageResultAction;
    }

    @Override
    public void run() {
        int localState = this.state;
        switch (localState) {
            case 0:
                {
                    var activityValue = this.activity;
                    var generationValue = this.generation;
                    var dialogGenerationValue = this.slot;
                    var dialogValue = (Dialog) this.dialog;
                    var requestUserId = this.path;
                    var error = (Exception) this.error;
                    var result = (JSONObject) this.result;
                // Stops if the activity is finishing or destroyed, if sessionGeneration no longer
                // equals the generation captured when the upload began, or if isCurrentDialog
                // rejects this slot, dialog and user.
                if (activityValue.isFinishing() || activityValue.isDestroyed()
                        || generationValue != activityValue.sessionGeneration || !activityValue.isCurrentDialog(dialogGenerationValue, dialogValue, requestUserId)) {
                    return;
                }
                // The uploading flag is cleared before the error check, so the composer is
                // re-enabled after a failure as well as after a success.
                activityValue.uploading = false;
                activityValue.updateComposerState();
                if (error != null) {
                    // A 401 is treated as a lost session. Raising sessionGeneration makes every
                    // other pending task that captured the old value fail the check above, and then
                    // the session, user, image cache and chooser are cleared before the sign-in
                    // form is shown.
                    if (error instanceof HttpStatusException httpError && httpError.statusCode == 401) {
                        activityValue.sessionGeneration++;
                        activityValue.resetState();
                        ((WeTalkHelper) activityValue.apiClient.helper).clearSession();
                        activityValue.currentUserId = "";
                        activityValue.currentUser = new JSONObject();
                        activityValue.imageCache.evictAll();
                        if (activityValue.chooserDialog != null) activityValue.chooserDialog.dismiss();
                        activityValue.showAuthForm(false);
                        return;
                    }
                    if (activityValue.statusText != null) {
                        activityValue.statusText.setText(activityValue.localize("تعذّر رفع المرفق، أعد اختياره", "Upload failed. Select the attachment again.", "Échec du téléversement. Sélectionnez à nouveau le fichier."));
                    }
                    activityValue.showToast(activityValue.localize("تعذّر رفع المرفق", "Unable to upload attachment", "Impossible de téléverser la pièce jointe"));
                    return;
                }
                // optString yields an empty string for a missing key, so attachmentMime is never
                // null here and the startsWith call below always has a string to test.
                activityValue.attachmentUrl = result.optString("url");
                activityValue.attachmentMime = result.optString("type");
                activityValue.updateMediaPreview();
                activityValue.updateComposerState();
                if (dialogValue != null) {
                    // The picker is found by its view tag. It is shown only for video types:
                    // "video/mp4" makes it visible, while "image/png" or an empty type hides it.
                    var formatPicker = dialogValue.getWindow().getDecorView().findViewWithTag("videoFormat");
                    if (formatPicker != null) formatPicker.setVisibility(activityValue.attachmentMime.startsWith("video") ? View.VISIBLE : View.GONE);
                }
                // The status line replaces the toast when it is on screen
                if (activityValue.statusText != null) {
                    activityValue.statusText.setText(activityValue.localize("المرفق جاهز", "Attachment ready", "Pièce jointe prête"));
                    return;
                }
                activityValue.showToast(activityValue.localize("المرفق جاهز للإرسال", "Attachment ready to send", "Pièce jointe prête à envoyer"));
                return;
            }
        default:
            var activityValue = this.activity;
            int generationValue = this.generation;
            var imageLoadGeneration = (int[]) this.dialog;
            String requestUserId = this.path;
            var requestGeneration = this.slot;
            var footer = (SectionLayout) this.error;
            var imageResultAction = (Runnable[]) this.result;
            // Every condition must still hold: the first slot of the shared array equals the
            // captured generation, more pages remain, the user and the news tab are unchanged,
            // loadGeneration is unchanged and the footer is still attached to a parent.
            if (generationValue == imageLoadGeneration[0] && activityValue.hasMore && requestUserId.equals(activityValue.currentUserId) && activityValue.currentTab.equals("news") && requestGeneration == activityValue.loadGeneration && footer.getParent() != null) {
                // The action is read from the one-element array at run time, so whatever was
                // stored there last is what runs.
                imageResultAction[0].run();
            }
                return;
        }
    }
}
