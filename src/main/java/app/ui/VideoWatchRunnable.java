/*
 * Polls every 500 ms while a video is shown and reports the URL once after 3 seconds of counted
 * play.
 */
package app.ui;

import android.widget.VideoView;

import com.draverio.app.MainActivity;

public final class VideoWatchRunnable implements Runnable {
 public final MainActivity activity;
 public final VideoView video;
 public final String url;
 public int elapsed;
 public VideoWatchRunnable(MainActivity activity, VideoView video, String url) { this.activity = activity; this.video = video; this.url = url; elapsed = 0; }

 /**
  * Polling stops once the activity shows a different VideoView. Time counts only while hasMore is
  * true and the video plays, so it takes six counted ticks to reach 3000. knownUrls.add returning
  * false keeps a URL from being reported twice, and no further tick is posted after the threshold.
  */
 public final void run() { if (activity.videoView != video) return; if (activity.hasMore && video.isPlaying()) elapsed += 500; if (elapsed >= 3000) { if (!url.isEmpty() && activity.knownUrls.add(url)) activity.uploadMedia(new MultiCallback(this, url, 5), new RequestHandler(1)); } else activity.mainHandler.postDelayed(this, 500); }
}
