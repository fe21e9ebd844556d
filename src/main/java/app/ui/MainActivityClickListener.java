/*
 * Routes a click to one of three activity actions chosen by mode, passing along two strings
 * captured at construction. Mode 0 hands them to the live-join handler and mode 1 to the
 * post-dialog handler.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String firstArg;
    public final String secondArg;

    public MainActivityClickListener(MainActivity activity, String firstArg, String secondArg, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                MainActivity self = activity;
                String first = firstArg;
                String second = secondArg;
                self.handleLiveJoinClick(first, second);
                break;
            }
            case 1: {
                MainActivity self = activity;
                String first = firstArg;
                String second = secondArg;
                self.handlePostDialogClick(first, second);
                break;
            }
            default: {
                MainActivity self = activity;
                // Any mode other than 0 or 1 lands here and builds an edge request of kind vote.
                // firstArg follows the "id" key and secondArg follows the "value" key. The
                // follow-up task is created with code 29.
                self.performAction(MainActivity.jsonOf("op", "edge", "kind", "vote", "id", firstArg, "value", secondArg), new MainActivityTask2(self, 29));
                break;
            }
        }
    }
}
