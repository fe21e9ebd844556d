/*
 * Click listener on an AudienceSelector: modes 0 and 1 both call loadExtras, and any other mode
 * flips the aiToggle checkbox.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener {
  public final int mode;
  public final AudienceSelector owner;

  public ActionClickListener3(AudienceSelector owner, int mode) {
    this.mode = mode;
    this.owner = owner;
  }

  @Override
  public final void onClick(View unusedView) {
    switch (mode) {
      case 0:
        owner.loadExtras();

        break;
      case 1:
        owner.loadExtras();

        break;
      default:
        // Inverts the current checked state, which also fires the checkbox's change listener if
        // one is set.
        owner.aiToggle.setChecked(!owner.aiToggle.isChecked());

        break;
    }
  }
}
