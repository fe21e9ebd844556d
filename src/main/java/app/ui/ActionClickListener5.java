/*
 * Runs one of several activity actions, chosen by the integer bound at construction, and always
 * passes the bound string value. Some cases first set activity state (a filter, profile id or peer
 * id) and then refresh or switch tabs. That way the state is already in place when the new screen
 * reads it.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

/**
 * A {@link View.OnClickListener} whose behaviour is selected by its constructor
 * argument; every case acts on the value bound at construction.
 */
public final class ActionClickListener5 implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final String value;

    public ActionClickListener5(int action, MainActivity activity, String value) {
        this.action = action;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0 -> { activity.filterMode = value; activity.refreshScreen(); }
            case 1 -> activity.showImageDialog(value, "");
            case 2, 3 -> { activity.profileId = value; activity.openTab("profile"); }
            case 4, 5 -> MapUtils.showPlaceDialog(new WeTalkHelper(0, activity), value);
            case 6 -> activity.loadMembers("reactionPeople", value);
            // endReached is cleared and peerId is set before openTab, so the thread tab opens with
            // both values already updated.
            case 7 -> { activity.endReached = false; activity.peerId = value; activity.openTab("thread"); }
            case 8 -> activity.openTab(value);
            case 9 -> { activity.selectedFilter = value; activity.refreshScreen(); }
            case 10 -> activity.showImageDialog(value, "");
            case 11 -> activity.pickFile(value);
            case 12 -> activity.openUrl(value);
            // Any code outside 0..12 gets the same handling as 12 and opens the value as a URL.
            default -> activity.openUrl(value);
        }
    }
}
