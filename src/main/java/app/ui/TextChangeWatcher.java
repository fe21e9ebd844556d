/*
 * A single TextWatcher that reacts to each text change by mode, casting target to the type that
 * mode expects. A mode paired with the wrong target type throws ClassCastException on the first
 * change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class TextChangeWatcher implements TextWatcher {
    public final int mode;
    public final Object target;

    public TextChangeWatcher(int mode, Object target) {
        this.mode=mode;
        this.target=target;
    }

    @Override
    public void onTextChanged(CharSequence s, int n, int n2, int count) {
        switch (mode) {
            case 0: {
                final CommentEditor cv=(CommentEditor)this.target;
                // The current text is stored under the editor's entity id on every change, so the
                // draft map (avatarCache is draftState) always holds the latest text.
                cv. activity.avatarCache.put(cv. entityId,s.toString());
                break;
            }
            case 1: {
                ((TaskRunner)this.target).run();
                break;
            }
            case 2: {
                ((LinkPreviewView)this.target).refresh();
                break;
            }
            case 3: {
                final MessagePreviewList ml=(MessagePreviewList)this.target;
                ml.searchQuery=s.toString();
                ml.render();
                break;
            }
            default:  { // filters dialog rows by the typed text
                // The query is lowercased with Locale.ROOT but contains is case-sensitive, so the
                // map's values must already be lowercase; an empty query shows every row.
                final String search=s.toString().toLowerCase(Locale.ROOT);
                final LinkedHashMap<View,String> items=(LinkedHashMap<View,String>)this.target;
                for(Map.Entry<View,String>entry:items.entrySet()) entry.getKey().setVisibility(entry.getValue().contains(search)?View.VISIBLE:View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int n, int n2, int n3) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
