/*
 * Finishes setting up a looping video once its player is prepared, but only if the view being
 * prepared is still the current one. The one-element arrays are slots shared with the code that
 * built this listener: views[0] names the active view, and players[0] receives the player.
 * muted[0] holds the mute flag, and callbacks[0] is the progress task posted to the seek bar.
 */
package app.ui;

public final class LoopingVideoPreparedListener implements android.media.MediaPlayer.OnPreparedListener {

    public final android.widget.VideoView[] views;

    public final app.ui.DetachSafeVideoView current;

    public final android.media.MediaPlayer[] players;

    public final boolean[] muted;

    public final android.widget.SeekBar seekBar;

    public final java.lang.Runnable[] callbacks;

    public LoopingVideoPreparedListener(android.widget.VideoView[] views, app.ui.DetachSafeVideoView current, android.media.MediaPlayer[] players, boolean[] muted, android.widget.SeekBar seekBar, java.lang.Runnable[] callbacks) {
        this.views = views;
        this.current = current;
        this.players = players;
        this.muted = muted;
        this.seekBar = seekBar;
        this.callbacks = callbacks;
    }

    @Override
    public final void onPrepared(android.media.MediaPlayer player) {
        // If views[0] now holds another view, this callback is stale, so its player is neither
        // stored nor started.
        if (views[0] != current) {
            return;
        }
        players[0] = player;
        player.setLooping(true);
        boolean isMuted = muted[0];
        // The volume follows the shared mute flag as it stands at prepare time: 0 on both channels
        // when muted, 1 otherwise.
        player.setVolume(isMuted ? 0.0F : 1.0F, isMuted ? 0.0F : 1.0F);
        // Playback starts, and the seek-bar callback is posted, only while the view is attached to
        // a window.
        if (current.isAttachedToWindow()) {
            current.start();
            seekBar.post(callbacks[0]);
        }
    }
}
