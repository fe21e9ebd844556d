/*
 * One click listener serves two unrelated dialogs, and the constructor used decides the mode. The
 * fields are reused with different types per mode: state is an int[] or a String, extra is an
 * int[] of colors or an AlertDialog, and view is a row or the body field. Each constructor must
 * stay in step with its switch branch, or the casts fail. Mode 0 repaints the swatches and the
 * preview for the chosen color. Mode 1 checks the form and sends a create request.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

import java.io.Serializable;

// Mode 0 picks a color swatch, mode 1 submits a new space post or group.
public final class ColorOrPostClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * A one-element int[] holding the selected swatch in mode 0, or the id of the user who opened
     * the dialog in mode 1.
     */
    public final Serializable state;
    public final Object extra;
    public final EditText titleField;
    public final View view;
    /**
     * The swatch index in mode 0, or the space type number in mode 1.
     */
    public final int index;
    public final int mode;

    public ColorOrPostClickListener(int index, AlertDialog dialog, EditText titleField, EditText bodyField, MainActivity owner, String currentUserId) {
        mode = 1;
        activity = owner;
        state = currentUserId;
        extra = dialog;
        this.titleField = titleField;
        view = bodyField;
        this.index = index;
    }

    public ColorOrPostClickListener(MainActivity owner, int[] selected, int value, LinearLayout row, int[] colors,
            EditText heroTitle) {
        mode = 0;
        activity = owner;
        state = selected;
        index = value;
        view = row;
        extra = colors;
        titleField = heroTitle;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                MainActivity 
                owner = activity;
                int[] 
                selected = (int[]) state;
                int 
                selectedKey = index;
                LinearLayout 
                row = (LinearLayout) view;
                int[] 
                colors = (int[]) extra;
                EditText 
                groupTitle = titleField;
                // Written into the shared array so the code that built the row can read the chosen
                // color later.
                selected[0] = selectedKey;
                // Every swatch is redrawn so only the chosen one shows the check and a 2 dp accent
                // border, while the others get 1 dp borders. The row may hold only TextViews, and
                // colors needs an entry for each of them.
                for (int i = 0; i < row.getChildCount(); i++) {
                    TextView swatch = (TextView) row.getChildAt(i);
                    swatch.setText(i == selectedKey ? "✓" : "");
                    GradientDrawable background = owner.roundedBackground(colors[i], 9);
                    background.setStroke(owner.dp(i == selectedKey ? 2 : 1),
                            i == selectedKey ? owner.accentColor : owner.borderColor);
                    swatch.setBackground(background);
                }
                groupTitle.setBackground(owner.roundedBackground(colors[selectedKey], 12));
                // Dark swatches (1 and 3) need white text.
                groupTitle.setTextColor(
                        selectedKey == 1 || selectedKey == 3 ? Color.WHITE : owner.textColor);
                // The live preview is repainted only when contentFrame exists; titleView is used
                // without its own check.
                if (owner.contentFrame != null) {
                    owner.contentFrame.setBackground(owner.roundedBackground(colors[selectedKey], 12));
                    owner.titleView.setTextColor(
                            selectedKey == 1 || selectedKey == 3 ? Color.WHITE : owner.textColor);
                }
                return;
            }
            default: {
                MainActivity 
                owner = activity;
                String 
                currentUserId = (String) state;
                AlertDialog 
                dialog = (AlertDialog) extra;
                EditText 
                titleField = this.titleField;
                EditText 
                bodyField = (EditText) view;
                int 
                type = index;
                // If the signed-in user changed since the dialog opened, it is closed without
                // sending anything.
                if (!currentUserId.equals(owner.currentUserId)) dialog.dismiss();
                else if (titleField.getText().toString().trim().isEmpty()
                        || bodyField.getText().toString().trim().isEmpty())
                    titleField.setError(owner.localize("أكمل العنوان والتفاصيل", "Complete title and details",
                            "Complétez le titre et les détails"));
                else {
                    // Disabling the positive button stops a double tap from sending the same
                    // create twice while the request runs.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    owner.performAction(
                            MainActivity.jsonOf(new Object[] {"op", "create", "kind",
                                    type == 5 ? "group" : "post", "title",
                                    TextUtil.getTrimmedText(titleField), "body",
                                    "[WeTalk Space " + (type + 1) + "]\n" + bodyField.getText().toString().trim(),
                                    "scope",
                                    "public"}),
                            new DismissDialogTask(owner, dialog, 6));
                    // Scheduled 1500 ms later whatever the request's result.
                    owner.mainHandler.postDelayed(new DialogAction(dialog, 1), 1500);
                }
            }
            }
    }
}
