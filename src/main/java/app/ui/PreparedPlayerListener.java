/*
 * Handles a media player finishing preparation: kind 0 seeks the activity's preview video to
 * position 1, and any other kind may start audio playback.
 */
package app.ui;

import android.media.MediaPlayer;

import com.draverio.app.MainActivity;

public final class PreparedPlayerListener implements MediaPlayer.OnPreparedListener {
    public final int kind;
    public final MainActivity activity;

    @Override
    public final void onPrepared(MediaPlayer player) {
        switch (this.kind) {
            case 0:
                this.activity.previewVideo.seekTo(1);
                return;
            default: {
                MainActivity activity = this.activity;
                // Starts only if the prepared player is still the activity's audioPlayer and
                // hasMore is set, so a player replaced while it was preparing stays silent.
                if (activity.audioPlayer == player && activity.hasMore) {
                    player.start();
                    return;
                }
                return;
            }
        }
    }

    public PreparedPlayerListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }
}
