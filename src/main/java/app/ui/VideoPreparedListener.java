/*
 * Once a video is prepared, sizes its container to the video's aspect ratio and seeks the view to
 * 1 ms. Nothing happens if the view is no longer attached to a window.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.draverio.app.MainActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MainActivity activity;
    public final VideoView videoView;
    public final FrameLayout container;

    public VideoPreparedListener(MainActivity activity, VideoView videoView, FrameLayout container) {
        this.activity = activity;
        this.videoView = videoView;
        this.container = container;
    }

    public final void onPrepared(MediaPlayer mp) {
        MainActivity self = activity;
        VideoView videoView = this.videoView;
        FrameLayout container = this.container;
        final boolean foreground = MainActivity.isForeground;
        self.getClass();
        if (!videoView.isAttachedToWindow()) return;
        // Width is at least 200 dp, so a container not yet laid out (width 0) still gets a usable
        // height.
        int w = Math.max(self.dp(200.0F), container.getWidth());
        // Video dimensions are floored at 1, so a video reporting 0 cannot cause a division by
        // zero below.
        int vw = Math.max(1, mp.getVideoWidth());
        int vh = Math.max(1, mp.getVideoHeight());
        // Height follows the aspect ratio at width w and is then clamped between 120 and 460 dp.
        // For example, a 1920x1080 video at w 720 gives 1080*720/1920 = 405, kept only if it lies
        // within that range.
        int h = Math.max(self.dp(120.0F), vh * w / vw);
        h = Math.min(self.dp(460.0F), h);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.height = h;
        container.setLayoutParams(lp);
        videoView.seekTo(1);
    }
}
