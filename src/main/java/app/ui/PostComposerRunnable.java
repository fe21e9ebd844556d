/*
 * Runs one of two deferred actions on MainActivity: starting a live call, or opening the post
 * composer with a media kind chosen from mediaType.
 */
package app.ui;

import com.draverio.app.MainActivity;

public final class PostComposerRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean clearOnly;
    public final boolean force;
    public final int mediaType;

    public PostComposerRunnable(MainActivity activity, boolean clearOnly, boolean force, int mediaType) {
        this.activity = activity;
        this.clearOnly = clearOnly;
        this.force = force;
        this.mediaType = mediaType;
    }

    @Override
    public final void run() {
        boolean clearOnly = this.clearOnly;
        boolean force = this.force;
        int mediaType = this.mediaType;
        MainActivity activity = this.activity;
        activity.getClass();
        // clearOnly together with force does nothing. clearOnly alone starts a live call with an
        // empty argument.
        if (clearOnly) {
            if (force) {
                return;
            }
            activity.startLiveCall("");
        } else {
            // mediaType 0 gives image, 1 gives video, and any other value gives feeling.
            activity.showComposer("post", mediaType == 0 ? "image" : mediaType == 1 ? "video" : "feeling");
        }
    }
}
