/*
 * Runs one step of a city-by-city location lookup. Each run takes the city at cursor[0], advances
 * the cursor and shows progress. It then either requests that city's coordinates from
 * /api/place-map through PlaceCacheCallback or, when a fresh cache entry exists, calls onCached[0]
 * at once. The arrays cursor, busy, slotIndexes, buttons, onFound and onCached are shared holders,
 * so progress and callbacks set elsewhere are seen by every step. Once all cities are done it
 * re-enables the inputs and, if the query's cached position is valid, sets the filter and radius
 * and runs onFound[0].
 */
package app.ui;

import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class PlaceSearchStep implements Runnable {
    public final MainActivity activity;
    public final EditText searchField;
    public final boolean[] busy;
    public final Spinner citySpinner;
    public final ArrayList cities;
    public final int slot;
    public final int[] slotIndexes;
    public final int generation;
    public final Runnable[] onCached;
    public final String screen;
    public final SectionLayout panel;
    public final Runnable[] onFound;
    public final int[] cursor;
    public final Button[] buttons;
    public final String query;
    public final TextView statusView;
    public final int radius;
    public final String userId;
    public final int version;

    public PlaceSearchStep(MainActivity activity, int generation, int slot, int[] slotIndexes, String userId, int version, String screen, SectionLayout panel, int[] cursor, ArrayList cities, boolean[] busy, EditText searchField, Spinner citySpinner, Button[] buttons, String query, TextView statusView, int radius, Runnable[] onFound, Runnable[] onCached) {
        this.activity = activity;
        this.generation = generation;
        this.slot = slot;
        this.slotIndexes = slotIndexes;
        this.userId = userId;
        this.version = version;
        this.screen = screen;
        this.panel = panel;
        this.cursor = cursor;
        this.cities = cities;
        this.busy = busy;
        this.searchField = searchField;
        this.citySpinner = citySpinner;
        this.buttons = buttons;
        this.query = query;
        this.statusView = statusView;
        this.radius = radius;
        this.onFound = onFound;
        this.onCached = onCached;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final MainActivity mainActivity = this.activity;
        HashMap hashMap = mainActivity.cache;
        // Stop when the search has been superseded or the panel is no longer shown.
        if (this.generation != mainActivity.gridGeneration || this.slot != this.slotIndexes[0] || !this.userId.equals(mainActivity.currentUserId) || this.version != mainActivity.loadGeneration || !this.screen.equals(mainActivity.currentTab) || this.panel.getParent() == null) {
            // A superseded step returns without clearing busy or re-enabling the inputs.
            return;
        }
        // After the last city, for example with 3 cities and cursor[0] now 3, this branch finishes
        // instead of fetching.
        if (this.cursor[0] >= this.cities.size()) {
            this.busy[0] = false;
            this.searchField.setEnabled(true);
            this.citySpinner.setEnabled(true);
            this.buttons[0].setEnabled(true);
            // Success depends only on the cache entry for query, not on the per-city entries; a
            // missing lat or lon reads as NaN and is judged by MapUtils.isValidCoordinate.
            JSONObject jSONObject = (JSONObject) hashMap.get(mainActivity.cacheKey(this.query));
            if (jSONObject != null && MapUtils.isValidCoordinate(jSONObject.optDouble("lat", Double.NaN), jSONObject.optDouble("lon", Double.NaN))) {
                mainActivity.cityFilter = this.query;
                // radius is copied into nearbyRadius together with cityFilter before onFound[0]
                // runs.
                mainActivity.nearbyRadius = this.radius;
                this.onFound[0].run();
                return;
            } else {
                this.statusView.setText(mainActivity.localize("تعذر تحديد مركز البحث. أعد المحاولة.", "Could not locate the search city. Retry.", "Ville de départ introuvable. Réessayez."));
                return;
            }
        }
        final String city = (String) this.cities.get(this.cursor[0]);
        this.cursor[0] = this.cursor[0] + 1;
        String cacheKey = mainActivity.cacheKey(city);
        // The cursor is advanced before the status text is set, so the first of three cities shows
        // "1 / 3".
        this.statusView.setText(mainActivity.localize("جارٍ تحديد المواقع… ", "Locating… ", "Localisation… ") + this.cursor[0] + " / " + this.cities.size());
        JSONObject cached = (JSONObject) hashMap.get(cacheKey);
        // Cached positions are reused for five minutes.
        if (cached == null || System.currentTimeMillis() - cached.optLong("_checkedAt") >= 300000) {
            // An entry without "_checkedAt" reads as 0 and so always counts as stale; the city and
            // the language code are URI-encoded into the query string.
            new WeTalkHelper(0, mainActivity).dispatchEvent("/api/place-map?name=" + Uri.encode(city) + "&lang=" + Uri.encode(mainActivity.languageCode), null, new PlaceCacheCallback(mainActivity, this.generation, this.slot, this.slotIndexes, this.userId, this.version, this.screen, this.panel, cacheKey, this.onCached));
        } else {
            this.onCached[0].run();
        }
    }
}
