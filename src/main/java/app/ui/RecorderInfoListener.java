/*
 * Reacts to recorder info events for one of two activities chosen by kind; other info codes are
 * ignored.
 */
package app.ui;

import android.app.Activity;
import android.media.MediaRecorder;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;

public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    public final Activity activity;
    public final int kind;
    public RecorderInfoListener(Activity activity, int kind) { this.kind = kind; this.activity = activity; }
    @Override public final void onInfo(MediaRecorder mr, int what, int extra) {
        switch (kind) {
            // 800 is the recorder's max-duration-reached code, and on it recording stops with true
            // passed.
            case 0: { MainActivity a = (MainActivity) activity; boolean APP_DEBUG = MainActivity.isForeground; if (what == 800) a.stopRecording(true); else a.getClass(); return; }
            // The live path also stops on 801, the max-filesize code, and shows a limit message.
            default: { NativeLiveActivity a = (NativeLiveActivity) activity; int MODE_NONE = NativeLiveActivity.MODE_NONE; if (what == 800 || what == 801) a.stopStream(a.localize("انتهى الحد الأقصى للبث", "Live limit reached", "Limite du direct atteinte")); return; }
        }
    }
}
