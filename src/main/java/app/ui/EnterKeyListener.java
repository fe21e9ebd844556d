/*
 * Handles keyboard actions for three inputs. Mode 0 sends a chat message, mode 1 applies a search,
 * and other modes submit a comment. The listener returns true only when it acted, so other keys
 * keep their default behaviour.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

public final class EnterKeyListener implements android.widget.TextView.OnEditorActionListener {
 public final int mode;
 public final android.view.KeyEvent.Callback target;
 public EnterKeyListener(android.view.KeyEvent.Callback target, int mode) { this.mode = mode; this.target = target; }

 public final boolean onEditorAction(android.widget.TextView view, int actionId, android.view.KeyEvent event) {
  boolean handled = false;
  switch (mode) {
   case 0: MainActivity activity = (MainActivity) target;
   boolean editorAccepted = actionId == EditorInfo.IME_ACTION_SEND;
   // A hardware Enter counts only on key-down and only without Shift, so Shift+Enter does not
   // send.
   if (!editorAccepted && event != null) editorAccepted = KeyEvent.KEYCODE_ENTER == event.getKeyCode()
     && KeyEvent.ACTION_DOWN == event.getAction()
     && !event.isShiftPressed();
   // Sending goes through the send button's own click handler rather than a separate path.
   if (editorAccepted) { activity.sendButton.performClick(); handled = true; }
   break;
   case 1: MainActivity searchActivity = (MainActivity) target;
   // The trimmed search text is applied with the activity's current forceRefresh value.
   if (actionId == EditorInfo.IME_ACTION_SEARCH) { searchActivity.applySearch(TextUtil.getTrimmedText(searchActivity.searchInput), searchActivity.forceRefresh); handled = true; }
   break;
   default: CommentEditor comments = (CommentEditor) target;
   boolean commentAccepted = actionId == EditorInfo.IME_ACTION_SEND;
   // Unlike mode 0, Shift is not checked here, so Shift+Enter also submits a comment.
   if (!commentAccepted && event != null) commentAccepted = KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction();
   if (commentAccepted) { comments.sendComment(); handled = true; }
   break;
  }
  return handled;
 }
}
