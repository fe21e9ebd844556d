/*
 * Handles a player error for one of two owners chosen by kind: 0 casts target to the live activity
 * and any other value casts it to a holder. Both paths return true, so the error counts as
 * handled.
 */
package app.ui;

import android.media.MediaPlayer;

import com.draverio.app.NativeLiveActivity;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final Object target;
    public final int kind;
    public MediaErrorListener(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override public final boolean onError(MediaPlayer mp, int what, int extra) {
        switch (kind) {
            case 0: {
                NativeLiveActivity a = (NativeLiveActivity) target;
                // A late error from an older player is ignored, so it cannot tear down the
                // activity's newer player.
                if (a.mediaPlayer == mp) {
                    a.releaseMedia();
                    a.statusLabel.setText(a.localize("تعذر تشغيل البث أو انتهى. يمكنك إعادة المحاولة.", "Playback failed or stream ended. You can retry.", "Lecture impossible ou direct terminé. Réessayez."));
                    a.playButton.setEnabled(true);
                }
                return true;
            }
            default: {
                NotificationsPanel h = (NotificationsPanel) target;
                mp.release();
                // The holder's field is cleared only if it still points at the released player, so
                // a replacement stays.
                if (h.mediaPlayer == mp) h.mediaPlayer = null;
                return true;
            }
        }
    }
}
