/*
 * Forwards a view click to an ItemActionListener; both mode values take the same path and call
 * task.run().
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
  public final int mode;
  public final ItemActionListener task;
  public RunnableClickListener(ItemActionListener task, int mode) {
    this.mode = mode;
    this.task = task;
  }
  @Override
  public final void onClick(View view) {
      if(mode == 0) {
            this.task.run();
        } else {
            this.task.run();
        }
  }
}
