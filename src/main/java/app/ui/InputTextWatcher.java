/*
 * Watches an input field and reacts in onTextChanged, with the int given at construction choosing
 * the reaction: 0 feeds the text into the conversation search, any other value mirrors it into the
 * activity's titleView. afterTextChanged and beforeTextChanged read that int but do nothing else.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class InputTextWatcher implements TextWatcher {
    public final int ignoreEditableUpdate;
    public final MainActivity activity;

    private final void onEditable(Editable s) {
    }

    private final void onEditableUpdate(Editable s) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int n = this.ignoreEditableUpdate;
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int value) {
        int n = this.ignoreEditableUpdate;
    }

    private final void onSequenceBefore(CharSequence sequence, int start, int count, int value) {
    }

    private final void onSequenceUpdate(CharSequence sequence, int start, int count, int value) {
    }

    public InputTextWatcher(MainActivity activity, int n) {
        this.ignoreEditableUpdate = n;
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int count, int value) {
        switch (this.ignoreEditableUpdate) {
            case 0: {
                String query = sequence.toString();
                MainActivity activity = this.activity;
                // This runs on every change, deletions included, so each keystroke stores the
                // query and reloads conversations with it and the current isSearchOpen value.
                activity.chatSearchQuery = query;
                activity.loadConversations(activity.chatSearchQuery, activity.isSearchOpen);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                TextView view = activity.titleView;
                // titleView can be null, in which case the text is ignored; otherwise an empty
                // field shows the localized placeholder (English "Your story preview") instead of
                // a blank title, and any other text is shown as typed.
                if (view != null) {
                    view.setText(sequence.length() == 0
                            ? activity.localize("\u0645\u0639\u0627\u064a\u0646\u0629 \u0642\u0635\u062a\u0643",
                                    "Your story preview",
                                    "Aper\u00e7u de votre story")
                            : sequence);
                    return;
                }
                return;
            }
        }
    }
}
