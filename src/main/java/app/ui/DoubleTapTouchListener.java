/*
 * Turns touches on a view into quick-tap navigation. A press cancels the activity's pending
 * fragmentHost callback, and a release after holding, or a cancelled gesture, schedules it again
 * after holdDelay.
 */
package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.draverio.app.MainActivity;

public final class DoubleTapTouchListener implements android.view.View.OnTouchListener {
 public final MainActivity activity;
 public final long[] tapTimes;
 public final TaskRunner onPreviousTap;
 public final UiTask2 onNextTap;
 public final long holdDelay;
 public DoubleTapTouchListener(MainActivity activity, long[] tapTimes, TaskRunner onPreviousTap, UiTask2 onNextTap, long holdDelay) { this.activity = activity; this.tapTimes = tapTimes; this.onPreviousTap = onPreviousTap; this.onNextTap = onNextTap; this.holdDelay = holdDelay; }

 public final boolean onTouch(android.view.View view, android.view.MotionEvent event) {
  // The press time is kept in the shared array so the release event can measure the hold.
  android.os.Handler handler = activity.mainHandler; if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { tapTimes[0] = SystemClock.uptimeMillis(); handler.removeCallbacks(activity.fragmentHost); return true; }
  // A release within 250 ms counts as a tap. A tap in the left third goes back and one elsewhere
  // goes forward; for example, on a 900-pixel-wide view, x below 300 runs onPreviousTap.
  if (event.getActionMasked() == MotionEvent.ACTION_UP) { if (SystemClock.uptimeMillis() - tapTimes[0] < 250L) { if (event.getX() < view.getWidth() / 3f) onPreviousTap.run(); else onNextTap.run(); } else handler.postDelayed(activity.fragmentHost, holdDelay); return true; }
  // Every event type, including ones not handled above, is consumed by returning true.
  if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) handler.postDelayed(activity.fragmentHost, holdDelay); return true;
 }
}
