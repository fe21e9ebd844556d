/*
 * Reacts to a MediaPlayer finishing, for a target picked by mode: a MainActivity, a
 * NativeLiveActivity or a NotificationsPanel.
 */
package app.ui;

import android.media.MediaPlayer;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;

public final class PlaybackEndListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final Object target;

    public PlaybackEndListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                activity.releasePlayer();
                return;
            case 1:
                NativeLiveActivity activity2 = (NativeLiveActivity) this.target;
                // The live screen is reset only if the finished player is still its current one,
                // so a player that has already been replaced cannot tear down the newer stream.
                if (activity2.mediaPlayer == mediaPlayer) {
                    activity2.releaseMedia();
                    activity2.statusLabel.setText(activity2.localize("انتهى البث", "Stream ended", "Direct terminé"));
                    activity2.playButton.setEnabled(true);
                    return;
                }
                return;
            default:
                NotificationsPanel panel = (NotificationsPanel) this.target;
                // The finished player is always released, but the panel's reference is cleared
                // only when it still points to that player, which leaves any newer player in
                // place.
                mediaPlayer.release();
                if (panel.mediaPlayer == mediaPlayer) {
                    panel.mediaPlayer = null;
                    return;
                }
        }
    }
}
