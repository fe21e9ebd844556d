/*
 * Reacts to a spinner selection in one of two ways chosen by mode, casting owner, options and
 * values to the types that mode expects. Mode 0 maps the chosen position to a page index and runs
 * a stored action. Any other mode saves the chosen reason string in the activity's avatarCache on
 * behalf of a CommentsView.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.draverio.app.MainActivity;

import java.io.Serializable;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
  public final int mode;
  public final KeyEvent.Callback owner;
  public final Serializable options;
  public final Object[] values;
  public SpinnerSelectionListener(KeyEvent.Callback owner, Serializable options, Object[] values, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.options = options;
    this.values = values;
  }
  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      switch(this.mode) {
            case 0:
                // Nothing changes while nearbyRadius is 0 or below. Otherwise options[position]
                // becomes the new index, so position 2 of {0, 5, 10} sets 10, and then values[0]
                // runs.
                if(((MainActivity) this.owner).nearbyRadius > 0) {
                             ((MainActivity) this.owner).nearbyRadius = ((int[]) options)[position];
                             ((Runnable[]) this.values)[0].run();
                }
        break;
            default: 
            // The reason is stored only when the view's user matches the signed-in user.
            if(((CommentEditor) this.owner).currentUserId.equals(((CommentEditor) this.owner).activity.currentUserId)) {
                         ((CommentEditor) this.owner).activity.avatarCache.put(((CommentEditor) this.owner).stateKey((String)options, "reason"), ((String[])this.values)[position]);
            }
            }
  }
  @Override
  public final void onNothingSelected(AdapterView parent) {
  }
  private final void ignoreSelection(AdapterView arg0) {  }
  private final void ignoreDeselection(AdapterView arg0) {  }
}
