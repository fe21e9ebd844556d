/*
 * Handles the keyboard search action on a text field by hiding the keyboard and running the first
 * stored action.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.draverio.app.MainActivity;

public final class SearchEditorListener implements android.widget.TextView.OnEditorActionListener {
 public final MainActivity activity;
 public final Runnable[] actions;
 public SearchEditorListener(MainActivity activity, Runnable[] actions) { this.activity = activity; this.actions = actions; }
 public final boolean onEditorAction(android.widget.TextView view, int actionId, KeyEvent event) {
  // Only actions[0] is ever run. Returning false for other actions leaves them to the default
  // handling.
  if (actionId == EditorInfo.IME_ACTION_SEARCH) { activity.hideKeyboard(); actions[0].run(); return true; }
  return false;
 }
}
