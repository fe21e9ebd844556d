/*
 * Runs one of two jobs, chosen by which constructor built it. Kind 1 submits text through appState
 * and posts a StatusTextUpdater to mainHandler with any failure. Kind 0 toggles the translation of
 * a view's post text.
 */
package app.ui;

import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class TextUpdateTask
  implements Runnable
{
  public final int kind;
  public final MainActivity activity;
  public final TextView view;
  public final String text;

  /**
   * The parameter order (view, text) selects kind 0, and (text, view) selects kind 1.
   */
  public TextUpdateTask(MainActivity mainActivity, TextView view, String text)
  {
    this.kind = 0;
    this.activity = mainActivity;
    this.view = view;
    this.text = text;
  }
  
  public TextUpdateTask(MainActivity mainActivity, String text, TextView view)
  {
    this.kind = 1;
    this.activity = mainActivity;
    this.text = text;
    this.view = view;
  }

  @Override
  public final void run()
  {
    switch (kind)
    {
    case 1:
      MainActivity submitActivity = activity;
      String submitText = text;
      TextView statusView = view;
      // Null means the submit worked; a thrown exception is passed to the status updater rather
      // than escaping run.
      Exception error = null;
      try
      {
        submitActivity.appState.submit(submitText, submitActivity.languageCode);
      }
      catch (Exception exception)
      {
        error = exception;
      }
      submitActivity.mainHandler.post(new StatusTextUpdater(submitActivity, statusView, error));
      return;
    case 0:
      MainActivity translateActivity = this.activity;
      TextView targetView = this.view;
      String sourceText = this.text;
      translateActivity.toggleTranslation(targetView, sourceText, "post");
      return;
    }
  }
}
