/*
 * One click listener for two unrelated buttons, chosen by mode; owner, first, second and third are
 * cast back to the types that mode was built with. Mode 0 is the call-back button of a
 * call-history row: while the same account is still signed in, the row's history entry goes to the
 * call consumer, which closes the dialog and starts the call. Any other mode is the reel sound
 * button: it flips the shared mute flag, applies it to the current player and swaps the button's
 * icon and label.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import app.menu.AppUtils;

import com.draverio.app.R;

import org.json.JSONObject;

public final class CallBackClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    public CallBackClickListener(Object owner, Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                WeTalkHelper helper = (WeTalkHelper) owner;
                String userId = (String) first;
                CallOrEditConsumer callConsumer = (CallOrEditConsumer) second;
                JSONObject entry = (JSONObject) third;
                // A tap made after the account changed, or once the activity is going away, is
                // ignored.
                if (AppUtils.isSameActivity(helper, userId)) callConsumer.accept(entry);
                break;
            }
            default: {
                UiFactory helper = (UiFactory) owner;
                boolean[] muted = (boolean[]) first;
                MediaPlayer[] players = (MediaPlayer[]) second;
                ImageButton soundButton = (ImageButton) third;
                muted[0] = !muted[0];
                boolean sound = muted[0];
                // The slot is empty until the current video is prepared; that player then reads
                // the flag itself.
                MediaPlayer player = players[0];
                if (player != null) player.setVolume(sound ? 0f : 1f, sound ? 0f : 1f);
                // As when the button is built, a muted reel offers unmute with the mute icon.
                soundButton.setImageResource(sound ? R.drawable.web77_reels_mute : R.drawable.web77_reels_sound);
                soundButton.setContentDescription(helper.localize(sound ? "تشغيل الصوت" : "كتم الصوت",
                        sound ? "Unmute" : "Mute", sound ? "Activer le son" : "Couper le son"));
                break;
            }
        }
    }
}
