/*
 * Turns MediaPlayer failures into a localized toast: kind 0 reports video, kind 1 audio, and any
 * other value a story. Every branch returns true, which tells MediaPlayer the error was handled,
 * so it does not also call the player's completion listener.
 */
package app.ui;

import android.media.MediaPlayer;

import com.draverio.app.MainActivity;

public final class MediaErrorListener2 implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final MainActivity activity;

    public MediaErrorListener2(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        switch (kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.showToast(mainActivity.localize("تعذّر تشغيل الفيديو", "Unable to play video", "Impossible de lire la vidéo"));
                return true;
            case 1:
                MainActivity mainActivity2 = this.activity;
                // Only the audio case releases the activity's player, and it does so before
                // showing the toast.
                mainActivity2.releasePlayer();
                mainActivity2.showToast(mainActivity2.localize("تعذّر تشغيل الصوت", "Unable to play audio", "Impossible de lire l’audio"));
                return true;
            default:
                MainActivity mainActivity3 = this.activity;
                mainActivity3.showToast(mainActivity3.localize("تعذّر تشغيل القصة", "Unable to play story", "Impossible de lire la story"));
                return true;
        }
    }
}
