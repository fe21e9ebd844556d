/*
 * Runs its action only while the NotificationsPanel is active and not saving, and its currentUser
 * still equals MainActivity's currentUserId.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

public final class GuardedClickListener implements View.OnClickListener {

    public final int mode;
    public final NotificationsPanel holder;
    public final Runnable action;

    public GuardedClickListener(NotificationsPanel holder, Runnable action, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.action = action;
    }

    @Override
    public final void onClick(View unused) {
        switch (mode) {
            case 0: {
                final NotificationsPanel self = holder;
                final Runnable task = action;
                // Clicks during a save, after the panel stops being active, or after the user id
                // changes are ignored; currentUser must be non-null since equals is called on it.
                if (!self.saving && self.active && self.currentUser.equals(((MainActivity) self.host.target).currentUserId)) {
                    task.run();
                }
                break;
            }
            default: {
                final NotificationsPanel self = holder;
                final Runnable task = action;
                if (!self.saving && self.active && self.currentUser.equals(((MainActivity) self.host.target).currentUserId)) {
                    task.run();
                }
                break;
            }
        }
    }
}
