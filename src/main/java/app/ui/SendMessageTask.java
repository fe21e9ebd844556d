/*
 * Sends a message through the activity's appState and reports the outcome on the main handler via
 * StatusTextUpdater, which gets the caught exception, or null on success.
 */
package app.ui;

import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class SendMessageTask implements Runnable {
  public final String key;
  public final String path;
  public final String value;
  public final boolean flag;
  public final String label;
  public final MainActivity activity;
  public final TextView view;
  /**
   * The label argument is stored in path and the flag string in label, so send receives them as
   * path, then label.
   */
  public SendMessageTask(MainActivity activity, String key, String value, String label, String flag, boolean enable, TextView status) {
    this.activity = activity;
    this.key = key;
    this.value = value;
    this.path = label;
    this.label = flag;
    this.flag = enable;
    this.view = status;
  }
  @Override
  public final void run() {
    Exception error = null;
    {
      try {
        activity.appState.send(key, value, path, label, flag, activity.languageCode);
      } catch (Exception ex) {
        error = ex;
      }
      activity.mainHandler.post(new StatusTextUpdater(activity, error, view));
    }
  }
}
