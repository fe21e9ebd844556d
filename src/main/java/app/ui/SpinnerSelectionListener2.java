/*
 * Reacts to a spinner pick by storing the chosen string in the activity's searchQuery2 and asking
 * the activity to redraw its space list in the container for this slot.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final String[] items;
    public final LinearLayout container;
    public final int slot;

    public SpinnerSelectionListener2(MainActivity a, String[] items, LinearLayout c, int slot) {
        this.activity = a;
        this.items = items;
        this.container = c;
        this.slot = slot;
    }
    @Override public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes items directly, so items must match the order of the spinner's adapter.
        this.activity.searchQuery2 = this.items[pos];
        this.activity.showSpaceList(this.container, slot, this.items[pos]);
    }
    /**
     * Clearing the selection leaves searchQuery2 and the list unchanged.
     */
    @Override public final void onNothingSelected(AdapterView<?> parent) {}
}
