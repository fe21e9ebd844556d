/*
 * Runnable that dismisses the given dialog first in every branch, then runs the follow-up chosen
 * by action. The follow-ups are asking for push permission, turning push notifications off,
 * loading the user space (actions 2 to 8 all do this), or just refreshing the screen.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;

import app.concurrent.NamedThreadFactory;
import app.menu.AppUtils;
import app.messaging.FirebaseTokenTask;
import app.tasks.TaskCompletion;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.draverio.app.MainActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DismissDialogTask implements Runnable {
  public final int action; 
  public final MainActivity activity;
  public final AlertDialog dialog;
  public DismissDialogTask(MainActivity activity, AlertDialog dialog, int action) { this.action = action; this.activity = activity; this.dialog = dialog; }
  @Override public final void run() {
    switch (action) {
      case 0: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.requestPushPermission();
        break;
      }
      case 1: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        dialog.dismiss();
        // The stored token must be read before the next line removes it, because the upload
        // further down still needs it.
        String oldToken = activity.getSharedPreferences("native-push", Context.MODE_PRIVATE).getString("token", "");
        // Marks push as disabled and unregistered and drops the token in one batched edit; apply
        // writes the edit in the background.
        activity.getSharedPreferences("native-push", Context.MODE_PRIVATE).edit().putBoolean("enabled", false).putBoolean("registered", false).remove("token").apply();
        // Any RuntimeException from the Firebase Messaging calls is swallowed, so the token
        // upload, toast and refresh below still run even when those calls fail.
        try {
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            // When f() returns null, Tasks.forResult(null) is called. Otherwise a
            // FirebaseTokenTask in mode 1, with a fresh TaskCompletion, runs on a newly created
            // single-thread executor whose threads are named "Firebase-Messaging-Network-Io".
            if (messaging.f() == null) {
                Tasks.forResult(null);
            } else {
                TaskCompletion taskCompletion = new TaskCompletion();
                ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("Firebase-Messaging-Network-Io"));
                executor.execute(new FirebaseTokenTask(messaging, taskCompletion, 1));
                executor.shutdown();
            }
        } catch (RuntimeException unused) {
        }
        // The empty default means no token was saved, and then nothing is uploaded. Otherwise the
        // old token is sent through ResponseTask mode 7.
        if (!oldToken.isEmpty()) {
            activity.uploadMedia(new ResponseTask(7, activity, oldToken), new RequestHandler(0));
        }
        // localize receives the same message in Arabic, English and French, matching the three
        // language codes the language picker offers.
        activity.showToast(activity.localize("تم إيقاف إشعارات التطبيق", "App notifications disabled", "Notifications désactivées"));
        activity.refreshScreen();
        break;
      }
      case 2: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        // Actions 2 through 8 all behave the same way: dismiss the dialog, then call
        // loadUserSpace.
        activity.loadUserSpace();
        break;
      }
      case 3: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.loadUserSpace();
        break;
      }
      case 4: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.loadUserSpace();
        break;
      }
      case 5: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.loadUserSpace();
        break;
      }
      case 6: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.loadUserSpace();
        break;
      }
      case 7: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.loadUserSpace();
        break;
      }
      case 8: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        activity.loadUserSpace();
        break;
      }
      default: {
        MainActivity activity = this.activity; AlertDialog dialog = this.dialog;
        activity.getClass();
        dialog.dismiss();
        // Any action code not handled above only dismisses the dialog and refreshes the screen.
        activity.refreshScreen();
      }
    }
  }
}
