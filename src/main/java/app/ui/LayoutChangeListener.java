/*
 * Forwards every layout change of the watched view to the activity's thread-layout handler. The
 * new and old bounds are ignored. The mode 1 branch and the default branch make the same call.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final MainActivity activity;

    public LayoutChangeListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onLayoutChange(View view, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        switch (mode) {
            case 1: {
                MainActivity self = activity;
                self.handleThreadLayoutChange();
                break;
            }
            default: {
                MainActivity self = activity;
                self.handleThreadLayoutChange();
                break;
            }
        }
    }
}
