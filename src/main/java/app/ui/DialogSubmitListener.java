/*
 * Submit handler for two edit dialogs chosen by constructor. Mode 0 saves a profile from name,
 * city and bio fields plus avatar and cover values. Mode 1 saves an edited post body. Both close
 * the dialog through DialogCloseCallback once the request completes.
 */
package app.ui;

import android.app.AlertDialog;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class DialogSubmitListener implements android.view.View.OnClickListener {
 public final int mode;
 public final MainActivity activity;
 public final EditText input;
 public final Object secondary;
 public final Object data;
 public final Object extras;
 public final Object validator;
 public final AlertDialog dialog;

 /**
  * The generic Object fields are reused per mode: here secondary, data, extras and validator hold
  * the district and bio fields and the avatar and cover holders.
  */
 public DialogSubmitListener(MainActivity activity, EditText input, EditText district, EditText bio, String[] avatarHolder, String[] coverHolder, AlertDialog dialog) { this.mode = 0; this.activity = activity; this.input = input; this.secondary = district; this.data = bio; this.extras = avatarHolder; this.validator = coverHolder; this.dialog = dialog; }
 /**
  * In mode 1, secondary holds the entity id and data holds the post; an empty entity id means a
  * community post.
  */
 public DialogSubmitListener(MainActivity activity, String entityId, JSONObject post, EditText editText, LinkPreviewView previewLoader, AudienceSelector releaser, AlertDialog dialog) { this.mode = 1; this.activity = activity; this.secondary = entityId; this.data = post; this.input = editText; this.extras = previewLoader; this.validator = releaser; this.dialog = dialog; }

 public final void onClick(android.view.View view) {
  switch (mode) {
   case 0: EditText city = (EditText) secondary; EditText bio = (EditText) data; String[] avatarHolder = (String[]) extras; String[] coverHolder = (String[]) validator;
    // An empty or blank name only shows an error on the field, and no request is sent. The avatar
    // and cover values are read from the first slot of each holder array.
    if (input.getText().toString().trim().isEmpty()) input.setError(activity.localize("مطلوب", "Required", "Obligatoire"));
    else activity.sendAction(MainActivity.buildJson("op", "profile", "name", input.getText().toString(), "city", city.getText().toString(), "bio", bio.getText().toString(), "avatar", avatarHolder[0], "cover", coverHolder[0]), new DismissDialogTask(activity, dialog, 2));
    break;
   default: String entityId = (String) secondary; JSONObject post = (JSONObject) data; LinkPreviewView previewLoader = (LinkPreviewView) extras; AudienceSelector releaser = (AudienceSelector) validator;
    // Page posts are edited through the pages endpoint, community posts through the community one.
    String path = entityId.isEmpty() ? "/api/community" : "/api/pages";
    JSONObject request;
    // Community edits send the post id as id; page edits send the page id as id and the post id as
    // post.
    if (entityId.isEmpty()) request = MainActivity.buildJson("op", "edit", "id", post.optString("id"), "body", input.getText().toString());
    else request = MainActivity.buildJson("op", "editPost", "id", entityId, "post", post.optString("id"), "body", input.getText().toString());
    // A failure while adding the preview flag is ignored, and the request is sent without it.
    if (previewLoader != null) { try { request.put("linkPreviewDisabled", previewLoader.collapsed); } catch (Exception ignored) {} }
    // If a releaser is present and applyTo returns false, nothing is sent and the dialog stays
    // open.
    if (releaser == null || releaser.writeAudience(request)) activity.postRequest(path, request, new DismissDialogTask(activity, dialog, 7));
    break;
  }
 }
}
