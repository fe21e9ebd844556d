/*
 * Checks the post composer dialog and sends a create request built from its widgets. Nothing
 * happens while blockIfUploading returns true. Otherwise an empty post, or a video post without a
 * video attachment, is rejected with a message. The payload then combines the spinner positions,
 * the text fields and the attachment url and type stored on the activity. The audience selector
 * can stop the submit; if it does not, performAction sends the payload with a task that dismisses
 * the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

import app.text.TextUtil;

public final class PostSubmitTask implements Runnable {
    public final MainActivity activity;
    public final EditText contentInput;
    public final Spinner kindSpinner;
    public final String kind;
    public final EditText bodyInput;
    public final String mediaKind;
    public final Spinner formatSpinner;
    public final String[] feelings;
    public final String[] backgrounds;
    public final int[] backgroundIndex;
    public final Spinner scopeSpinner;
    public final String parentId;
    public final LinkPreviewView linkPreview;
    public final AudienceSelector poster;
    public final AlertDialog dialog;

    public PostSubmitTask(MainActivity activity, EditText contentInput, Spinner kindSpinner, String kind, EditText bodyInput, String mediaKind, Spinner formatSpinner, String[] feelings, String[] backgrounds, int[] backgroundIndex, Spinner scopeSpinner, String parentId, LinkPreviewView linkPreview, AudienceSelector poster, AlertDialog dialog) {
        this.activity = activity;
        this.contentInput = contentInput;
        this.kindSpinner = kindSpinner;
        this.kind = kind;
        this.bodyInput = bodyInput;
        this.mediaKind = mediaKind;
        this.formatSpinner = formatSpinner;
        this.feelings = feelings;
        this.backgrounds = backgrounds;
        this.backgroundIndex = backgroundIndex;
        this.scopeSpinner = scopeSpinner;
        this.parentId = parentId;
        this.linkPreview = linkPreview;
        this.poster = poster;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        var activity = this.activity;
        EditText contentInput = this.contentInput;
        var kindSpinner = this.kindSpinner;
        String kind = this.kind;
        EditText bodyInput = this.bodyInput;
        String mediaKind = this.mediaKind;
        var formatSpinner = this.formatSpinner;
        var feelings = this.feelings;
        var backgrounds = this.backgrounds;
        var backgroundIndex = this.backgroundIndex;
        var scopeSpinner = this.scopeSpinner;
        String parentId = this.parentId;
        var linkPreview = this.linkPreview;
        var poster = this.poster;
        var dialog = this.dialog;
        if (!activity.blockIfUploading()) {
            String text = TextUtil.getTrimmedText(contentInput);
            // A post counts as empty only if there is no text, no attachment, the first
            // kindSpinner entry is selected and, unless kind is "story", the bodyInput field is
            // blank. For a story the bodyInput text is ignored, so a story with only that field
            // filled is still rejected.
            if (text.isEmpty() && activity.attachmentUrl.isEmpty() && kindSpinner.getSelectedItemPosition() == 0 && (kind.equals("story") || bodyInput.getText().toString().trim().isEmpty())) {
                contentInput.setError(activity.localize("\u0623\u0636\u0641 \u0645\u062d\u062a\u0648\u0649 \u0623\u0648\u0644\u064b\u0627", "Add content first", "Ajoutez du contenu"));
                return;
            }
            // Video mode needs an attachment whose type starts with "video"; an image attachment
            // stops here with a status message.
            if (mediaKind.equals("video") && !activity.attachmentMime.startsWith("video")) {
                activity.statusText.setText(activity.localize("\u0623\u0636\u0641 \u0641\u064a\u062f\u064a\u0648 \u0623\u0648\u0644\u064b\u0627", "Add a video first", "Ajoutez d’abord une vidéo"));
                return;
            }
            // A story stays "story" whatever is attached. Otherwise a video attachment makes it
            // "video" and anything else, including no attachment, makes it "post".
            String type = kind.equals("story") ? "story" : (activity.attachmentMime.startsWith("video") ? "video" : "post");
            int formatPosition = formatSpinner.getSelectedItemPosition();
            // Spinner positions index parallel arrays. feelings uses the kindSpinner position,
            // backgrounds uses backgroundIndex[0], and scope positions 0, 1 and 2 map to public,
            // friends and private, so a fourth scope entry would throw. Format position 1 means
            // "reel" and every other position means "standard". The location value is the
            // bodyInput text, not trimmed.
            var payload = MainActivity.jsonOf(
                    "op", "create", "kind", type, "body", text, "media", activity.attachmentUrl, "mediaType", activity.attachmentMime, "videoFormat", formatPosition == 1 ? "reel" : "standard", "feeling", feelings[kindSpinner.getSelectedItemPosition()], "location", bodyInput.getText().toString(), "background", backgrounds[backgroundIndex[0]], "scope", new String[]{"public", "friends", "private"}[scopeSpinner.getSelectedItemPosition()], "parent", parentId
            );
            try {
                // put declares a checked JSONException; it is swallowed, so the request still goes
                // out without the flag if the put fails.
                payload.put("linkPreviewDisabled", linkPreview.collapsed);
            } catch (Exception ignored) {
            }
            // When writeAudience returns false, nothing is sent and the dialog stays open.
            if (poster.writeAudience(payload)) activity.performAction(payload, new DismissDialogTask(activity, dialog, 4));
        }
    }
}
