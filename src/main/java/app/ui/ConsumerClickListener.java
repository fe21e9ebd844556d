/*
 * Click listener for a stepper: switchingField 0 passes -1 and any other value passes +1 to the
 * first IntConsumer in the array.
 */
package app.ui;

import android.view.View;

import java.util.function.IntConsumer;

public final class ConsumerClickListener implements View.OnClickListener {
  public final int switchingField;
  /**
   * Only element 0 is ever called. The array is held by reference, so putting a new element 0
   * there later changes what clicks do.
   */
  public final IntConsumer[] steppers;

  public ConsumerClickListener(IntConsumer[] steppers, int switchingField) {
    this.switchingField = switchingField;
    this.steppers = steppers;
  }

  @Override
  public final void onClick(View unusedView) {
    switch (switchingField) {
      case 0:
        steppers[0].accept(-1);

        break;
      default:
        steppers[0].accept(1);

        break;
    }
  }
}
