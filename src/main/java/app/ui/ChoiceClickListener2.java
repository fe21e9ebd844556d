/*
 * Dialog choice listener that runs the Runnable stored at the tapped item's index in items; all
 * three switchingField values do the same thing.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

public final class ChoiceClickListener2 implements android.content.DialogInterface.OnClickListener {
  public final int switchingField;
  public final ArrayList items;

  public ChoiceClickListener2(ArrayList items, int switchingField) {
    this.switchingField = switchingField;
    this.items = items;
  }

  @Override
  public final void onClick(DialogInterface unused, int which) {
    switch (switchingField) {
      // which must be a valid index into items, or get throws; each entry must be a Runnable.
      case 0:
        ((Runnable) items.get(which)).run();

        break;
      case 1:
        ((Runnable) items.get(which)).run();

        break;
      default:
        ((Runnable) items.get(which)).run();

        break;
    }
  }
}
