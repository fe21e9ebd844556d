/*
 * Runs one of two activity actions by kind. Kind 0 asks for confirmation before removing a member,
 * and any other kind plays a media item.
 */
package app.ui;

import com.draverio.app.MainActivity;

public final class MemberActionTask implements Runnable {
  public final MainActivity activity;
  public final String first;
  public final String second;
  public final int kind;

  public MemberActionTask(MainActivity activity, String first, String second, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.first = first;
    this.second = second;
  }

  @Override
  public final void run() {
    switch (kind) {
    case 0: {
      MainActivity owner = activity;
      String name = first;
      String memberId = second;
      // first is the name shown in the dialog, and second is the member id handed to
      // ActivityRunnable of kind 22.
      owner.confirmAction(owner.localize("إزالة العضو", "Remove member", "Retirer le membre"), name, new ActivityRunnable(22, owner, memberId));
      return;
    }
    default: {
      MainActivity activity2 = this.activity;
      String mode = this.first;
      String media = this.second;
      // Any mode starting with video, such as video/mp4, opens the video dialog with an empty
      // second argument; every other mode goes to playAudio.
      if (mode.startsWith("video")) {
        activity2.playVideoDialog(media, "");
      } else {
        activity2.playAudio(media);
      }
      return;
    }
    }
  }
}
