/*
 * Completes a save started by HubPanels: if the editor still refers to the same slot and key, it
 * clears the saving flag and then either shows an error in statusView or clears it and runs
 * onSuccess.
 */
package app.ui;

import android.widget.TextView;

import org.json.JSONObject;

public final class SaveResultCallback implements JsonCallback2 {
    public final HubPanels editor;
    public final int slot;
    public final String key;
    public final TextView statusView;
    public final Runnable onSuccess;

    @Override
    public final void onResult(JSONObject result, Exception error) {
        HubPanels editor = this.editor;
        // Results for a slot or key the editor has moved away from are ignored, so they neither
        // reset saving nor touch the status text.
        if (editor.isCurrent(this.slot, this.key)) {
            editor.saving = false;
            TextView statusView = this.statusView;
            if (error != null) {
                // The exception's message is shown when present, a null message falls back to the
                // localized "Could not save", and onSuccess is skipped.
                statusView.setText(error.getMessage() == null
                        ? editor.localize("\u062a\u0639\u0630\u0631 \u0627\u0644\u062d\u0641\u0638", "Could not save",
                                "Impossible d\u2019enregistrer")
                        : error.getMessage());
                return;
            }
            statusView.setText("");
            this.onSuccess.run();
        }
    }

    public SaveResultCallback(HubPanels editor, int slot, String key,
            TextView statusView, Runnable onSuccess) {
        this.editor = editor;
        this.slot = slot;
        this.key = key;
        this.statusView = statusView;
        this.onSuccess = onSuccess;
    }
}
