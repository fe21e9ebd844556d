/*
 * Click listener that expands the link preview when switchingField is 0 and collapses it for any
 * other value.
 */
package app.ui;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
  public final int switchingField;
  public final LinkPreviewView target;

  /**
   * Each button gets its own instance, with the behaviour fixed at construction.
   */
  public ToggleClickListener(LinkPreviewView target, int switchingField) {
    this.switchingField = switchingField;
    this.target = target;
  }

  @Override
  public final void onClick(View unusedView) {
    switch (switchingField) {
      case 0:
        target.setCollapsed(false);

        break;
      default:
        target.setCollapsed(true);

        break;
    }
  }
}
