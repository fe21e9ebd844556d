/*
 * Touch listener that blocks touches on its view while a native call is active and tells the user
 * with a localized toast.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;

public final class CallLockTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public CallLockTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        MainActivity mainActivity = this.activity;
        // Swallow touches while a call is in progress
        if (!NativeCallActivity.activeCall) {
            return false;
        }
        mainActivity.showToast(mainActivity.localize("أنهِ المكالمة أولًا", "Finish your call first", "Terminez d’abord votre appel"));
        // Returning true consumes the touch so the view never acts on it. Outside a call, false
        // lets it through.
        return true;
    }
}
