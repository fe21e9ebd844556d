/*
 * Seek-bar listener that moves the player only on user drags, and only while views[0] still holds
 * this player; progress counts thousandths of the duration.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.VideoView;

public final class VideoSeekListener implements SeekBar.OnSeekBarChangeListener {
  public final VideoView[] views;
  public final DetachSafeVideoView player;

  public VideoSeekListener(VideoView[] views, DetachSafeVideoView player) {
    this.views = views;
    this.player = player;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && views[0] == player && player.getDuration() > 0) {
      // Example: a duration of 120000 ms and progress 250 seek to 30000 ms; a duration of 0 or
      // less skips seeking.
      player.seekTo((int) (player.getDuration() * (progress / 1000.0F)));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {}
}
