/*
 * Copies the current text of an EditText into one MainActivity field chosen by an action code,
 * then runs the first callback. Codes 0 to 5 write pendingTarget, cityFilter, draftText,
 * pendingQuery, currentKind and draftText2, and any other code writes authToken. Only the city
 * branch does anything more: it also resets paging.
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
                MainActivity targetActivity = this.activity;
                EditText targetInput = this.field;
                Runnable[] targetCallbacks = this.callbacks;
                // Calling getClass() on the activity throws NullPointerException right away if it
                // is null.
                targetActivity.getClass();
                targetActivity.pendingTarget = targetInput.getText().toString();
                // The callback runs after the field is stored, so it sees the new value.
                targetCallbacks[0].run();
                return;
            case 1:
                MainActivity cityActivity = this.activity;
                EditText cityInput = this.field;
                Runnable[] cityCallbacks = this.callbacks;
                cityActivity.getClass();
                cityActivity.cityFilter = cityInput.getText().toString();
                // Changing the city filter also resets pageIndex to 0 before the callback runs. No
                // other branch touches paging.
                cityActivity.pageIndex = 0;
                cityCallbacks[0].run();
                return;
            case 2:
                MainActivity draftActivity = this.activity;
                EditText draftInput = this.field;
                Runnable[] draftCallbacks = this.callbacks;
                draftActivity.getClass();
                draftActivity.draftText = draftInput.getText().toString();
                draftCallbacks[0].run();
                return;
            case 3:
                MainActivity queryActivity = this.activity;
                EditText queryInput = this.field;
                Runnable[] queryCallbacks = this.callbacks;
                queryActivity.getClass();
                queryActivity.pendingQuery = queryInput.getText().toString();
                queryCallbacks[0].run();
                return;
            case 4:
                MainActivity kindActivity = this.activity;
                EditText kindInput = this.field;
                Runnable[] kindCallbacks = this.callbacks;
                kindActivity.getClass();
                kindActivity.currentKind = kindInput.getText().toString();
                kindCallbacks[0].run();
                return;
            case 5:
                MainActivity secondDraftActivity = this.activity;
                EditText secondDraftInput = this.field;
                Runnable[] secondDraftCallbacks = this.callbacks;
                secondDraftActivity.getClass();
                secondDraftActivity.draftText2 = secondDraftInput.getText().toString();
                secondDraftCallbacks[0].run();
                return;
            default:
                // Reached by every code other than 0 to 5, including negative ones.
                MainActivity tokenActivity = this.activity;
                EditText tokenInput = this.field;
                Runnable[] tokenCallbacks = this.callbacks;
                tokenActivity.getClass();
                tokenActivity.authToken = tokenInput.getText().toString();
                tokenCallbacks[0].run();
                return;
        }
    }
}
