/*
 * A spinner adapter shared by three owners, where kind chooses how rows are built. Kind 0 restyles
 * the framework item views with MainActivity's theme, while kinds 1 and 2 build new text views
 * through the HubPanels or AudienceSelector helpers. The owner is cast on every call, so its type
 * must match kind or a ClassCastException follows. The closed spinner row is smaller and
 * single-line, and dropdown rows get more padding or height.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class SwitchableSpinnerAdapter extends ArrayAdapter<String> {
    public final int kind;
    public final Object owner;

    /**
     * Pass a MainActivity for kind 0, a HubPanels for kind 1 and an AudienceSelector for any other
     * kind.
     */
    public SwitchableSpinnerAdapter(Object owner, Context c, String[] items, int kind) {
        super(c, android.R.layout.simple_spinner_dropdown_item, items);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public View getDropDownView(int p, View cv, ViewGroup parent) {
        switch (kind) {
            case 0:
                // Kind 0 lets super recycle the convertView, applies the theme, and then sets the
                // card background, text color and a 44dp minimum height.
                var v0 = super.getDropDownView(p, cv, parent);
                var activity0 = (MainActivity) owner;
                activity0.applyTheme(v0);
                v0.setBackgroundColor(activity0.cardColor);
                if (v0 instanceof TextView tv) {
                    tv.setTextColor(activity0.textColor);
                    tv.setMinHeight(activity0.dp(44));
                }
                return v0;
            case 1:
                var holder1 = (HubPanels) owner;
                // Kinds 1 and 2 ignore cv and build a new view on every call.
                var text1 = holder1.createText((String) getItem(p), 12, holder1.textColor);
                text1.setPadding(holder1.dp(12), holder1.dp(10), holder1.dp(12), holder1.dp(10));
                return text1;
            default:
                var holder2 = (AudienceSelector) owner;
                var text2 = holder2.makeTextView((String) getItem(p), 12, holder2.textColor);
                text2.setPadding(holder2.dp(10), holder2.dp(10), holder2.dp(10), holder2.dp(10));
                return text2;
            }
    }

    @Override
    public View getView(int p, View cv, ViewGroup parent) {
        switch (kind) {
            case 0:
                // The collapsed row uses the same dropdown item layout given to super and is then
                // made smaller: 12sp text, 4dp vertical padding and a 36dp minimum height, against
                // 44dp in the open list.
                var row = super.getView(p, cv, parent);
                var activity = (MainActivity) owner;
                activity.applyTheme(row);
                if (row instanceof TextView tv) {
                    tv.setText((String) getItem(p));
                    tv.setTextSize(12);
                    tv.setTextColor(activity.textColor);
                    tv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    tv.setPadding(activity.dp(10), activity.dp(4), activity.dp(10), activity.dp(4));
                    tv.setMinHeight(activity.dp(36));
                }
                return row;
            case 1:
                var holder1 = (HubPanels) owner;
                var text1 = holder1.createText((String) getItem(p), 12, holder1.textColor);
                // The selected value stays on one line with an ellipsis at the end, so a long
                // label does not make the spinner taller.
                text1.setSingleLine();
                text1.setEllipsize(TextUtils.TruncateAt.END);
                text1.setPadding(holder1.dp(10), holder1.dp(7), holder1.dp(10), holder1.dp(7));
                return text1;
            default:
                var holder2 = (AudienceSelector) owner;
                var text2 = holder2.makeTextView((String) getItem(p), 12, holder2.textColor);
                text2.setSingleLine();
                text2.setEllipsize(TextUtils.TruncateAt.END);
                text2.setPadding(holder2.dp(10), holder2.dp(7), holder2.dp(10), holder2.dp(7));
                return text2;
            }
    }
}
