/*
 * Forwards each video size change from a MediaPlayer to the live activity, which applies its
 * preview transform for the new width and height.
 */
package app.ui;

import android.media.MediaPlayer;

import com.draverio.app.NativeLiveActivity;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final NativeLiveActivity activity;

    public VideoSizeListener(NativeLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i2) {
        int i3 = NativeLiveActivity.MODE_NONE;
        this.activity.applyPreviewTransform(i, i2);
    }
}
