/*
 * Copies the text of a CommentsView field into the activity's avatarCache on every change, under a
 * key built by stateKey. Mode 0 stores under the edit key and every other mode under the detail
 * key; the before and after callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldTextWatcher implements TextWatcher {
  public final int mode;
  public final CommentEditor owner;
  public final String fieldKey;
  public FieldTextWatcher(CommentEditor owner, String fieldKey, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.fieldKey = fieldKey;
  }
  @Override
  public final void afterTextChanged(Editable editable) {
  }
  private final void handleAfterEdit(Editable editable) {  }
  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
  }
  private final void handleBeforeEdit(Editable editable) {  }
  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      switch(this.mode) {
            case 0:
            // Writes only when the view's user matches the signed-in user, so text typed while
            // viewing another user's comments is not stored here.
            if(this.owner.currentUserId.equals(this.owner.activity.currentUserId)) {
                         // Each call stores the whole current text, replacing the earlier value,
                         // not just the changed range.
                         this.owner.activity.avatarCache.put(this.owner.stateKey(this.fieldKey, "edit"), sequence.toString());
            }
        break;
        default: 
                if(this.owner.currentUserId.equals(this.owner.activity.currentUserId)) {
                             this.owner.activity.avatarCache.put(this.owner.stateKey(this.fieldKey, "detail"), sequence.toString());
                }
            }
  }
  private final void handleChange(CharSequence sequence, int start, int before, int count) {  }
  private final void handleChangeDone(CharSequence sequence, int start, int before, int count) {  }
}
