/*
 * Callback run after a save result: mode 0 runs an optional follow-up and reloads the screen, and
 * other modes show the server message or a localized saved text before running the follow-up.
 */
package app.ui;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class SaveResultCallback2 implements JsonCallback3 {
 public final int mode;
 public final MainActivity activity;
 public final Runnable onDone;
 public SaveResultCallback2(MainActivity activity, Runnable onDone, int mode) { this.mode = mode; this.activity = activity; this.onDone = onDone; }
 public final void onResult2(JSONObject result) { switch (mode) { case 0: if (onDone != null) onDone.run(); activity.reloadScreen(); break;
 // Unlike mode 0, this branch calls onDone without a null check, so it must be set.
 default: activity.showToast(result.optString("message", activity.localize("تم الحفظ", "Saved", "Enregistré"))); onDone.run(); break; } }
}
