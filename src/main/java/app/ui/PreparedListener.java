/*
 * Handles a MediaPlayer becoming prepared for two kinds of owner chosen by mode: a VideoView that
 * should loop its clip, or a NativeLiveActivity that starts its live stream and updates its
 * controls.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int mode;
    /**
     * Stored under the common KeyEvent.Callback type and cast by mode, so the mode and the
     * target's real class must match or the cast throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    public PreparedListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        switch (mode) {
            case 0: {
                VideoView video = (VideoView) target;
                // Looping is set on the prepared player before start, so the clip restarts on its
                // own instead of stopping at the end.
                player.setLooping(true);
                video.start();
                break;
            }
            default: {
                NativeLiveActivity activity = (NativeLiveActivity) target;
                // Ignores a prepare that arrives for a player the activity has since replaced, or
                // while the activity is not resumed, so a stale or background stream never starts
                // playing.
                if (activity.mediaPlayer != player || !activity.isResumed) break;
                player.start();
                activity.statusLabel.setText(activity.localize("\u25cf \u0645\u0628\u0627\u0634\u0631", "\u25cf Live", "\u25cf En direct"));
                activity.playButton.setEnabled(true);
                // 128 is FLAG_KEEP_SCREEN_ON, which keeps the display awake while the live stream
                // plays.
                activity.getWindow().addFlags(128);
                break;
            }
        }
    }
}
