/*
 * Text watcher with two jobs on the main activity. Mode 0 records the typed text as the current
 * post id and debounces a follow-up task. Mode 1 copies edits of the signed-in user's email or
 * phone into cache2. Only onTextChanged does anything; the other two callbacks are empty in both
 * modes.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.draverio.app.MainActivity;

import java.io.Serializable;

public final class TextWatcherAdapter implements TextWatcher {
    public final int mode;
    public final MainActivity activity;
    /**
     * Declared Serializable because it holds either the pending Runnable[] holder or a user id
     * string, depending on the constructor.
     */
    public final Serializable key;
    public final Object extra;
    public final View view;

    public TextWatcherAdapter(MainActivity activity, Runnable[] pending, SectionLayout section, Runnable[] actions) {
        this.mode = 0;
        this.activity = activity;
        this.key = pending;
        this.view = section;
        this.extra = actions;
    }

    /**
     * field and emailField are compared by identity in onTextChanged. Passing the same view for
     * both marks it as the email field; a different view is treated as phone.
     */
    public TextWatcherAdapter(MainActivity activity, String userId, EditText field, EditText emailField) {
        this.mode = 1;
        this.activity = activity;
        this.key = userId;
        this.extra = field;
        this.view = emailField;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (this.mode) {
            case 0:
                Handler handler = this.activity.mainHandler;
                MainActivity act = this.activity;
                // Stored on every change, before the delay, so the latest text is recorded even
                // when the delayed task is later cancelled.
                act.currentPostId = text.toString();
                Runnable[] pending = (Runnable[])this.key;
                Runnable previous = pending[0];
                if (previous != null) {
                    handler.removeCallbacks(previous);
                }

                // Debounce: the previous pending task is removed, and a new SwitchTask is stored
                // in the holder and posted 280 ms ahead. For example, typing three characters 100
                // ms apart runs only the last task, 280 ms after the third.
                handler.postDelayed((Runnable)(pending[0] = new BitmapPostTask(this, (SectionLayout)this.view, (Runnable[])this.extra, 11)), 280L);
                break;
            default:
                String userId = (String)this.key;
                final MainActivity act2 = this.activity;
                // Edits are ignored while the activity's current user differs from the watched
                // user id.
                if (userId.equals(act2.currentUserId)) {
                    String field;
                    if ((EditText)this.extra == (EditText)this.view) {
                        field = "email";
                    } else {
                        field = "phone";
                    }

                    act2.cache2.put(field, text.toString());
                }
        }
    }
}
