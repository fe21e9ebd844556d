/*
 * Video view that stops playback whenever it is detached from its window, before the normal detach
 * handling runs.
 */
package app.ui;

import android.content.Context;
import android.widget.VideoView;

public final class DetachSafeVideoView extends VideoView {
    @Override
    public final void onDetachedFromWindow() { stopPlayback(); super.onDetachedFromWindow();
    }

    public DetachSafeVideoView(Context context) { super(context);
    }
}
