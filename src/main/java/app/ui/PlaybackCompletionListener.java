/*
 * Frees the player's resources as soon as playback ends, so that player must not be used again
 * afterwards.
 */
package app.ui;

/** {@code MediaPlayer.OnCompletionListener} that releases the player once playback finishes. */
public final class PlaybackCompletionListener implements android.media.MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(android.media.MediaPlayer completedPlayer) {
        completedPlayer.release();
    }
}
