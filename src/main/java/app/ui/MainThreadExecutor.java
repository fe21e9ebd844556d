/*
 * An Executor that runs every submitted Runnable on the given activity's UI thread through
 * runOnUiThread.
 */
package app.ui;

import android.app.Activity;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
  public final Activity activity;

    public MainThreadExecutor(Activity activity) {
        this.activity = activity;
    }

  @Override
  public final void execute(Runnable r) {
        activity.runOnUiThread(r);
    }
}
