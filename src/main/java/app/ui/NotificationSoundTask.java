/*
 * Runs one notification-panel action chosen by kind. The actions are loading a page, closing the
 * panel, closing and retrying, marking all read, flipping the per-user sound preference, or
 * playing the sound. Both close paths first cancel pending work.
 */
package app.ui;

import android.content.Context;

import com.draverio.app.MainActivity;

public final class NotificationSoundTask implements Runnable {
  public final int kind;
  public final NotificationsPanel owner;

  public NotificationSoundTask(NotificationsPanel owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }
  @Override
  public final void run() {
    switch (kind) {
      case 0:
        owner.loadPage(true, false);
        break;
      case 1:
        // Pending work is cancelled before closeAction and retryAction run.
        owner.cancelPending();
        owner.closeAction.run();
        owner.retryAction.run();
        break;
      case 2:
        owner.sendNotificationAction("readAll", "");
        break;
      case 3:
        owner.cancelPending();
        owner.closeAction.run();
        break;
      case 4:
        ((MainActivity) owner.host.target)
            .getSharedPreferences("notification-sound", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("enabled:" + owner.currentUser, !owner.isSoundEnabled())
            .apply();
        // Read again after the write, so the label names what the next tap will do: mute when
        // sound is on, enable when it is off.
        boolean soundEnabled = owner.isSoundEnabled();
        owner.soundToggle.setText(
            owner.localize(
                soundEnabled
                    ? "كتم صوت الإشعارات"
                    : "تفعيل صوت الإشعارات",
                soundEnabled
                    ? "Mute notification sound"
                    : "Enable notification sound",
                soundEnabled
                    ? "Couper le son des notifications"
                    : "Activer le son des notifications"));
        break;
      default:
        owner.playSound();
    }
  }
}
