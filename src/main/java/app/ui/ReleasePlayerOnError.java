/*
 * Frees the MediaPlayer on any playback error and returns true, which marks the error as handled
 * so no completion callback follows.
 */
package app.ui;

import android.media.MediaPlayer;

import com.draverio.app.MainActivity;

public final class ReleasePlayerOnError implements MediaPlayer.OnErrorListener {
  @Override public final boolean onError(MediaPlayer player, int code, int extra) { boolean isForeground=MainActivity.isForeground;  player.release(); return true; }
}
