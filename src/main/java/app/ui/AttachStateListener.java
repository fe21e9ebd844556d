/*
 * Ties a comments view's refresh cycle to window attachment. Attaching bumps the generation,
 * clears shown, posts a task and schedules a reload 15 seconds later. Detaching bumps the
 * generation and the cancellation id and removes the pending reload.
 */
package app.ui;

import android.view.View;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
  public final CommentEditor state;

  public AttachStateListener(CommentEditor state) {
    this.state = state;
  }

  @Override
  public final void onViewAttachedToWindow(View v) {
    state.generation++;
    state.loading = false;
    state.activity.mainHandler.post(new ActionRunnable3(4, this));
    // Removing before posting leaves at most one pending reload when the view is attached again.
    state.activity.mainHandler.removeCallbacks(state.reloadTask);
    state.activity.mainHandler.postDelayed(state.reloadTask, 15000L);
  }

  @Override
  public final void onViewDetachedFromWindow(View v) {
    state.generation++;
    state.pendingCount++;
    state.loading = false;
    state.activity.mainHandler.removeCallbacks(state.reloadTask);
  }
}
