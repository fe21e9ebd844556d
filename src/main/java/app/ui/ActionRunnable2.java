/*
 * Runs one of three deferred actions picked by mode: updating a group member's role on the main
 * screen, applying a remote session description to a native call, or setting the notification
 * delegate and then completing a task. The typed constructor always sets mode 2. The generic
 * constructor takes the mode from the caller, so only it can reach cases 0 and 1, and there
 * payload must be a String.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;

import java.util.ArrayList;

import org.webrtc.IceCandidate;

import app.messaging.BundleFactory;
import app.notify.NotificationDelegates;
import app.tasks.TaskCompletion;

public final class ActionRunnable2 implements Runnable {
  public final int mode;
  public final Object target;
  public final boolean flag;
  public final Object payload;

  /**
   * Always builds the notification-delegate action (mode 2); the finally block in run completes
   * the given task whatever happens.
   */
  public ActionRunnable2(Context target, boolean flag, TaskCompletion payload) {
    this.mode = 2;
    this.target = target;
    this.flag = flag;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (mode) {
      // Mode 0: payload is the member id; a true flag passes the role "member" and false passes
      // "moderator".
      case 0:
        ((MainActivity) target).updateGroupMember((String) payload, flag ? "member" : "moderator");

        break;
      case 1:
        {
          CallSdpObserver observer = (CallSdpObserver) target;
          String description = (String) payload;
          boolean answer = flag;
          NativeCallActivity call = observer.activity;
          ArrayList pending = call.pendingIceCandidates;
          // Nothing is applied once the call has ended or has no peer connection, and any buffered
          // candidates are then kept.
          if (!call.isFinished && call.peerConnection != null) {
            call.lastSignal = description;
            call.callStarted = true;
            call.permissionsRequested = false;
            // Apply the ICE candidates that arrived before the remote description.
            for (Object candidate : pending) {
              call.peerConnection.addIceCandidate((IceCandidate) candidate);
            }
            // The buffer is cleared after applying, so a candidate is never added twice if another
            // description arrives later.
            pending.clear();
            // When flag is true, an answer is created, observed by a LocalDescriptionCallback that
            // wraps the same observer.
            if (answer) {
              call.peerConnection.createAnswer(new LocalDescriptionCallback(observer), call.offerConstraints());
            }
          }

          break;
        }
      default:
        Context context = (Context) target;
        boolean enable = flag;
        TaskCompletion task = (TaskCompletion) payload;
        try {
          // Proceeds only when the calling uid equals this app's own uid; any other caller only
          // logs an error.
          boolean systemApp = Binder.getCallingUid() == context.getApplicationInfo().uid;
          if (!systemApp) {
            Log.e(
                "FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
          } else {
            // Records that the delegate setup ran, even when disabling finds nothing to change.
            BundleFactory.preferences(context).edit().putBoolean(
                        "proxy_notification_initialized", true)
                    .apply();

            NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);
            if (enable) {
              NotificationDelegates.enableProxy(notificationManager);
            } else {
              // Disabling acts only when the current delegate is the "com.google.android.gms"
              // package; any other delegate is left in place.
              String currentDelegate = notificationManager.getNotificationDelegate();
              if ("com.google.android.gms".equals(currentDelegate)) {
                NotificationDelegates.disableProxy(notificationManager);
              }
            }
          }
        } finally {
          // Completes the task with null even if a step above throws.
          task.complete(null);
        }

        break;
    }
  }

  public ActionRunnable2(Object target, String payload, boolean flag, int mode) {
    this.mode = mode;
    this.target = target;
    this.payload = payload;
    this.flag = flag;
  }
}
