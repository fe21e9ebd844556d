/*
 * Forwards a view click to a Runnable; both mode values take the same path and call
 * task.run().
 */
package app.ui;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
  public final int mode;
  public final Runnable task;
  public RunnableClickListener(Runnable task, int mode) {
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
