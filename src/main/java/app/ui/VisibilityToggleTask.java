/*
 * Passes the opposite of showing to showAuthForm, and does nothing at all in compact mode.
 */
package app.ui;

import com.draverio.app.MainActivity;

public final class VisibilityToggleTask implements Runnable {
  public final MainActivity activity;
  public final boolean showing;
  public VisibilityToggleTask(MainActivity activity, boolean showing) {
    this.activity = activity;
    this.showing = showing;
  }
  @Override
  public final void run() {
        if(!this.activity.compactMode) {
                    activity.showAuthForm(!showing);
            }
  }
}
