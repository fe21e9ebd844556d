/*
 * Implements a debounced search inside a dialog. Its state lives in one-element arrays shared with
 * the scheduled OpenDialogTask, so the watcher and the task see the same counter, pending
 * runnable, cached results and selected section. Only onTextChanged does any work.
 */
package app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

/** Search field watcher: each change bumps the generation counter, cancels the pending
 * search and, for a non-empty query, schedules a new one after 350 ms. An empty query
 * renders the currently selected section instead. */
public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;
    public final int[] counter;
    public final Runnable[] pending;
    public final JSONObject[] results;
    public final LinearLayout container;
    public final String[] labels;
    public final int[] index;
    public final Dialog dialog;

    public SearchTextWatcher(MainActivity activity, int[] searchCounter, Runnable[] searchRunnable,
            JSONObject[] searchedData, LinearLayout searchResults, String[] searchSections,
            int[] currentSearchSection, Dialog dialog) {
        this.activity = activity;
        this.counter = searchCounter;
        this.pending = searchRunnable;
        this.results = searchedData;
        this.container = searchResults;
        this.labels = searchSections;
        this.index = currentSearchSection;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        Dialog modalDialog = dialog;
        int[] selectedSection = index;
        String[] sections = labels;
        JSONObject[] searchData = results;
        LinearLayout searchResults = container;
        MainActivity activity = this.activity;
        Handler handler = activity.mainHandler;
        // Each change gets a new id, which is passed to the task together with the shared counter,
        // so searches started by earlier keystrokes can be told apart from the latest one.
        int searchId = ++counter[0];
        Runnable[] searchRunnable = pending;
        Runnable scheduled = searchRunnable[0];
        // Removing the earlier delayed task means only the last change within 350 ms starts a
        // search; a task that has already started is not stopped here.
        if (scheduled != null) handler.removeCallbacks(scheduled);
        final String query = sequence.toString().trim();
        // Cached results are cleared on every change, so the previous query's data is not left in
        // the shared slot.
        searchData[0] = null;
        searchResults.removeAllViews();
        if (query.isEmpty()) {
            activity.renderSearchResults(searchResults, null, sections[selectedSection[0]], modalDialog);
            return;
        }
        // A placeholder row appears at once and stays there while the delayed search is pending.
        searchResults.addView(activity.createTextView(activity.localize("جارٍ البحث…", "Searching…", "Recherche…"), 12, activity.mutedColor));
        searchRunnable[0] = new OpenDialogTask(this, query, modalDialog, searchId, counter, searchData,
                searchResults, sections, selectedSection);
        handler.postDelayed(searchRunnable[0], 350);
    }

    @Override
    public void afterTextChanged(Editable sequence) {
    }
}
