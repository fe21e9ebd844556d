/*
 * Applies the outcome of an account request to the screen. The constructor's parameter order
 * chooses kind: (activity, error, view) gives kind 0 and (activity, view, error) gives kind 1.
 */
package app.ui;

import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class StatusTextUpdater implements Runnable {
    public final MainActivity activity;
    public final Exception error;
    public final int kind;
    public final TextView statusView;

    public StatusTextUpdater(MainActivity activity, Exception error, TextView statusView) {
        this.kind = 0;
        this.activity = activity;
        this.error = error;
        this.statusView = statusView;
    }

    public StatusTextUpdater(MainActivity activity, TextView statusView, Exception error) {
        this.kind = 1;
        this.activity = activity;
        this.statusView = statusView;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // compactMode is cleared before the lifecycle check, so it resets even when the
                // activity is going away.
                mainActivity.compactMode = false;
                if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                Exception exc = this.error;
                if (exc != null) {
                    this.statusView.setText(mainActivity.authErrorMessage(exc));
                    return;
                }
                // On success the session generation is incremented before switching currentTab to
                // "feed" and calling loadUserSpace.
                mainActivity.sessionGeneration++;
                mainActivity.currentTab = "feed";
                mainActivity.loadUserSpace();
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                mainActivity.compactMode = false;
                // Kind 1 checks only isDestroyed, and on success it shows the same neutral message
                // whether or not the email is registered.
                if (mainActivity.isDestroyed()) {
                    return;
                }
                Exception exc = this.error;
                this.statusView.setText(exc != null ? mainActivity.authErrorMessage(exc) : mainActivity.localize("إذا كان البريد مسجلًا فستصلك رسالة لاستعادة كلمة المرور.", "If the email is registered, a reset email will arrive.", "Si cet e-mail est enregistré, un message de réinitialisation sera envoyé."));
                return;
            }
        }
    }
}
