/*
 * Cleans up after a dialog is dismissed, in one of two ways chosen by kind, casting first and
 * second to the types that kind expects. Both ways clear an activity field only if it still points
 * to the dialog being dismissed, so a newer dialog opened meanwhile keeps its references.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.VideoView;

import com.draverio.app.MainActivity;

public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
  public final int kind;
  public final MainActivity activity;
  public final Object first;
  public final Object second;
  public final Dialog dialog;
  public DismissCleanupListener(MainActivity activity, Object first, Object second, Dialog dialog, int kind) {
    this.kind = kind;
    this.activity = activity;
    this.first = first;
    this.second = second;
    this.dialog = dialog;
  }
  @Override
  public final void onDismiss(DialogInterface dialog) {
      switch(this.kind) {
        case 0:
           int[] disposed = (int[])this.first;
                         Runnable[] clearedRunnables = (Runnable[]) this.second;
                         Dialog dismissedDialog = this.dialog;
                         // Bumps the shared counter in the one-element array, which any code
                         // holding the same array can see.
                         disposed[0] = disposed[0] + 1;
                         // Cancels the stored callback, if there is one, so it cannot run on the
                         // main handler after the dialog is gone.
                         if(clearedRunnables[0] != null) {
                            activity.mainHandler.removeCallbacks(clearedRunnables[0]);
                         }
                         if(this.activity.dialog == dismissedDialog) {
                            activity.dialog = null;
                 }
        break;
        default:
            LinkPreviewView preview = (LinkPreviewView)this.first;
            AudienceSelector notifier = (AudienceSelector)this.second;
            AlertDialog chooserDialog = (AlertDialog)this.dialog;
                         // Releases the preview and stops the selector, then, while this is still
                         // the current chooser, stops and drops the preview video and view
                         // references on the activity.
                         preview.release();
                         notifier.dismissDialogs();
                         if(activity.audienceSelector == notifier) {
                            activity.audienceSelector = null;
                         }
                         if(this.activity.chooserDialog == chooserDialog) {
                            VideoView video = activity.previewVideo;
                            if(video != null) {
                               video.stopPlayback();
                            }
                            activity.contentFrame = null;
                            activity.statusText = null;
                            activity.titleView = null;
                            activity.previewVideo = null;
                            activity.chooserDialog = null;
                            activity.avatarView = null;
                            activity.resetState();
                 }
            }
  }
}
