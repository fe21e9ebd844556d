/*
 * Carries out one deferred screen action picked by an integer code. It uses a target id and a JSON
 * payload fixed at construction and hands the real work to MainActivity. Some codes act at once,
 * while others first show a confirmation whose confirm step is a new ActionRunnable with another
 * code: 9 leads to 14, which falls to the default branch, and 12 leads to 13. Most server-bound
 * branches pass MainMenuRunnable with code 8 as their follow-up.
 */
package app.ui;

import android.content.Intent;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;

import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
  public final int action;
  public final MainActivity activity;
  /**
   * Its meaning depends on the code: the emoji in case 0, the call peer in case 2, the profile id
   * in case 4, and an item id elsewhere.
   */
  public final String targetId;
  public final JSONObject payload;
  public ActionRunnable(MainActivity activity, String id, JSONObject payload, int action) {
    this.action = action;
    this.activity = activity;
    this.targetId = id;
    this.payload = payload;
  }
  @Override
  public final void run() {
      switch (this.action) {
          case 0:
             this.activity.postAction(this.payload, "react", MainActivity.jsonOf("emoji", targetId), null);
          break;
          case 1:
             // The hidden flag is the opposite of the current moderation_state. A hidden group is
             // sent hidden=false, and any other state, including a missing one, is sent
             // hidden=true.
             this.activity.performAction(MainActivity.jsonOf("op", "groupModerate", "id", targetId, "hidden", !payload.optString("moderation_state").equals("hidden")),
            new MainActivityTask2(activity, 29));
          break;
          case 2:
            // The call mode defaults to audio when the payload has none.
            activity.startActivity(new Intent(activity, NativeCallActivity.class)
            .putExtra("peer", targetId)
            .putExtra("mode", payload.optString("mode", "audio"))
            .putExtra("language", activity.languageCode));
          break;
          case 3:
            activity.playVideoDialog(targetId, payload.optString("id"));
          break;
          case 4:
            activity.showProfileDialog(payload);
            activity.profileId = targetId;
            activity.openTab("profile");
          break;
          case 5:
              // optInt yields 0 for a missing flag, so only suspended == 1 sends suspended=false;
              // any other value asks to suspend.
              activity.confirmReport(activity.localize("إدارة الحساب", "Manage account", "Gérer le compte"),
              MainActivity.jsonOf("op", "suspend", "id", targetId, "suspended", payload.optInt("suspended") == 1 ? false : true),
              new MainMenuRunnable(activity, 8));
          break;
          case 6:
          // Only a state of exactly hidden is flipped to visible; every other value, including a
          // missing one, is sent as hidden.
          activity.confirmReport(activity.localize("مراجعة المحتوى", "Moderation", "Modération"),
          MainActivity.jsonOf("op", "moderate", "id", targetId, "state", payload.optString("state").equals("hidden") ? "visible" : "hidden"),
          new MainMenuRunnable(activity, 8));
          break;
          case 7:
              activity.confirmReport(
              activity.localize("إغلاق البلاغ", "Resolve report", "Résoudre le signalement"),
              MainActivity.jsonOf("op", "resolve", "id", targetId, "reporter", payload.optString("actor")),
              new MainMenuRunnable(activity, 8));
          break;
          case 8:
              activity.confirmAction(activity.localize("استعادة العنصر", "Restore item", "Restaurer l’élément"),
              payload.optString("title"),
              new AdminActionRunnable(8, activity, targetId));
          break;
          case 9:
              activity.confirmAction(
              activity.localize("حذف التعليق", "Delete comment", "Supprimer le commentaire"), payload.optString("body"),
              new ActionRunnable(activity, targetId, payload, 14));
          break;
          case 10:
              activity.showPostEditor(targetId, payload);
          break;
          case 11:
          activity.showPageRoleDialog(targetId, payload.optString("user_id"), false);
          break;
          case 12:
              activity.confirmAction(activity.localize("إزالة الصلاحية", "Remove access", "Retirer l’accès"),
              payload.optString("name"), new ActionRunnable(activity, targetId, payload, 13));
          break;
          case 13:
          activity.sendRequest("/api/pages",
          MainActivity.jsonOf("op", "removeAccess", "id", targetId, "member", payload.optString("user_id")),
          new MainMenuRunnable(activity, 8));
          break;
          // Reached by code 14 from the delete-comment confirmation and by any other unmatched
          // code.
          default:
              activity.sendRequest("/api/pages",
              MainActivity.jsonOf("op", "moderateComment", "id", targetId, "comment", payload.optString("id")),
              new MainMenuRunnable(activity, 8));
          break;
      }
  }
  /**
   * Sets the same fields as the first constructor; only the order of the id and payload parameters
   * differs.
   */
  public ActionRunnable(MainActivity activity, JSONObject payload, String id, int action) {
    this.action = action;
    this.activity = activity;
    this.payload = payload;
    this.targetId = id;
  }
}
