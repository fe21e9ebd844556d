/*
 * Copies the current text of an EditText into one MainActivity field chosen by an action code,
 * then runs the first callback. Codes 0 to 5 write maxPrice, cityFilter, discoveryQuery,
 * locationFilter, fromDate and toDate, and any other code writes minPrice. Only the city
 * branch does anything more: it also turns the distance filter off.
 */
package app.ui;

import android.widget.EditText;

import com.draverio.app.MainActivity;

public final class TextFieldUpdater implements Runnable {
    public final int action;
    public final MainActivity activity;
    public final EditText field;
    /**
     * Only slot 0 is used. It must hold a non-null Runnable by the time run() is called.
     */
    public final Runnable[] callbacks;

    public TextFieldUpdater(MainActivity activity, EditText field, Runnable[] callbacks, int action) {
        this.action = action;
        this.activity = activity;
        this.field = field;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                activity.maxPrice = field.getText().toString();
                // The callback runs after the field is stored, so it sees the new value.
                callbacks[0].run();
                return;
            case 1:
                activity.cityFilter = field.getText().toString();
                // Changing the city filter also resets nearbyRadius to 0 before the callback runs.
                // No other branch touches the radius.
                activity.nearbyRadius = 0;
                callbacks[0].run();
                return;
            case 2:
                activity.discoveryQuery = field.getText().toString();
                callbacks[0].run();
                return;
            case 3:
                activity.locationFilter = field.getText().toString();
                callbacks[0].run();
                return;
            case 4:
                activity.fromDate = field.getText().toString();
                callbacks[0].run();
                return;
            case 5:
                activity.toDate = field.getText().toString();
                callbacks[0].run();
                return;
            default:
                // Reached by every code other than 0 to 5, including negative ones.
                activity.minPrice = field.getText().toString();
                callbacks[0].run();
                return;
        }
    }
}
