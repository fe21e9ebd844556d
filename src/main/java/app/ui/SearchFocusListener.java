/*
 * Focus listener that cancels the activity's pending fragmentHost task on the main handler
 * whenever focus is gained or lost.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

public final class SearchFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public SearchFocusListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        MainActivity mainActivity = this.activity;
        UiTask task = mainActivity.fragmentHost;
        // Skipped while fragmentHost is null, leaving the handler queue untouched.
        if (task != null) {
            mainActivity.mainHandler.removeCallbacks(task);
        }
    }
}
