/*
 * Maps key presses on a view to list navigation and video playback. Only ACTION_DOWN events are
 * handled. Down and up send +1 and -1 to handlers[0], and space clicks videoViews[0]. Both arrays
 * are stored by reference and read on every key press, so their owner can replace slot 0 after
 * construction.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import java.util.function.IntConsumer;

/**
 * Key handler: up/down step through items, space clicks the current video view.
 */
public final class KeyNavigationListener implements View.OnKeyListener {

    public final IntConsumer[] handlers;
    public final VideoView[] videoViews;

    public KeyNavigationListener(IntConsumer[] handlers, VideoView[] videoViews) {
        this.handlers = handlers;
        this.videoViews = videoViews;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Key-up events return false so other listeners and the default handling still see them.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        IntConsumer[] handlers = this.handlers;

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            handlers[0].accept(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            handlers[0].accept(-1);
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_SPACE) {
            return false;
        }
        // An empty slot leaves the space key unconsumed so it falls through to normal handling.
        View videoView = videoViews[0];
        if (videoView != null) {
            videoView.performClick();
            return true;
        }
        return false;
    }
}
