/*
 * Spinner selection listener that resets a shared one-element string holder and clears a status
 * label whenever any item is chosen.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class ClearOnSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * A mutable holder shared with its creator; only index 0 is written, so the array needs at
     * least one element.
     */
    public final String[] selection;
    public final TextView status;

    public ClearOnSelectListener(String[] strArr, TextView textView) {
        this.selection = strArr;
        this.status = textView;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        String[] strArr = this.selection;
        TextView textView = this.status;
        strArr[0] = "";
        textView.setText("");
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
