/*
 * Click handler whose kind decides what a tapped item does with its JSON. It can show an avatar or
 * media image, open a space or story, or toggle comments. It can also follow a link, or remember
 * the item and open its profile.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {
  public final int kind;
  public final MainActivity activity;
  public final JSONObject data;

  public ActionClickListener(MainActivity activity, JSONObject data, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.data = data;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        // Kinds 0 and 5 pass an empty id, while 3 and 7 pass the item's id along with its media.
        activity.showImageDialog(data.optString("avatar"), "");
        break;
      case 1:
        activity.spaceId = data.optString("id");
        activity.openTab("space");
        break;
      case 2:
        activity.toggleComments(data);
        break;
      case 3:
        activity.showImageDialog(data.optString("media"), data.optString("id"));
        break;
      case 4:
        activity.openStoryViewer(data);
        break;
      case 5:
        activity.showImageDialog(data.optString("media"), "");
        break;
      case 6:
        // The click event is recorded before the link opens.
        activity.trackEvent(data.optString("id"), "click");
        activity.openUrl(data.optString("url"));
        break;
      case 7:
        activity.showImageDialog(data.optString("media"), data.optString("id"));
        break;
      case 8:
        activity.openUrl(data.optString("homepage"));
        break;
      default:
        // Any kind outside 0 to 8 caches the item and opens it as a profile.
        activity.rememberProfile(data);
        activity.profileId = data.optString("id");
        activity.openTab("profile");
    }
  }
}
