/*
 * Date picker callback that writes the chosen date into a text field as zero-padded
 * year-month-day.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import java.util.Locale;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final EditText dateField;

    public DateSetListener(EditText field) {
        this.dateField = field;
    }

    @Override
    public final void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, hence the +1, so month 0 prints as 01 and day 5 as 05.
        // Locale.ROOT keeps ASCII digits even when the device locale would format numbers with
        // other digits.
        this.dateField.setText(String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
    }
}
