/*
 * Text watcher that runs a stored Runnable each time a field's text changes, so work can follow
 * typing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher2 implements TextWatcher {
  public final int kind;
  public final Runnable runnable;

  public TextChangeWatcher2(Runnable runnable, int kind) {
    this.kind = kind;
    this.runnable = runnable;
  }
  private final void handleAfterText(Editable s) {}
  private final void handleBeforeText(
      CharSequence s, int start, int count, int after) {}
  private final void handleAfterTextAlt(Editable s) {}
  private final void handleBeforeTextAlt(
      CharSequence s, int start, int count, int after) {}
  @Override
  public final void afterTextChanged(Editable s) {}

  @Override
  public final void beforeTextChanged(
      CharSequence s, int start, int count, int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    // Both branches run the runnable, so kind doesn't change behaviour; the before and after
    // callbacks do nothing. The runnable runs synchronously on each keystroke, paste or setText.
    switch (this.kind) {
      case 0:
        runnable.run();
        break;
      default:
        runnable.run();
    }
  }
}
