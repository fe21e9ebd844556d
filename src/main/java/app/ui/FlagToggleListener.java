/*
 * Writes a switch's checked state straight into public MainActivity fields. The selector is fixed
 * per listener at construction. Every branch calls the first Runnable of the shared array, so that
 * slot must be filled before the switch is toggled.
 */
package app.ui;

import android.widget.CompoundButton;

import com.draverio.app.MainActivity;

/** Stores the checked state in one of the grid's three filter flags, chosen by {@code which}
 * (0 saved listings only, 1 my groups only, other upcoming events only), and then invokes the
 * refresh Runnable. */
public final class FlagToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int which;
    public final MainActivity activity;
    public final Runnable[] runnables;

    /**
     * from becomes which; any value above 1 maps to upcomingOnly.
     */
    public FlagToggleListener(MainActivity self, Runnable[] runnables, int from) {
        this.which = from;
        this.activity = self;
        this.runnables = runnables;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean on) {
        switch (which) {
        case 0:
            activity.savedOnly = on;
            runnables[0].run();
            break;
        case 1:
            activity.myGroupsOnly = on;
            runnables[0].run();
            break;
        default:
            activity.upcomingOnly = on;
            runnables[0].run();
            break;
        }
    }
}
