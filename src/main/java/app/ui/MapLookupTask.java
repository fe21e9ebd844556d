/*
 * Applies a place lookup result to a map dialog. The result is dropped if the dialog is closed,
 * the activity is going away, or the query no longer matches currentUserId. On an error or
 * unusable coordinates it only shows a status message. Otherwise it stores the coordinates in a
 * shared array, tears down any earlier map view, builds a new OsmMapView with zoom and center
 * buttons, and shows the place label and coordinates. The one-element arrays are shared with the
 * dialog, so other code there sees the newest map and position.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.Locale;

import org.json.JSONObject;

public final class MapLookupTask implements Runnable {
    public final AlertDialog dialog;
    public final Activity activity;
    public final String query;
    public final WeTalkHelper holder;
    public final Button button;
    public final JSONObject response;
    public final Exception error;
    public final TextView statusText;
    public final double[] coordinates;
    public final OsmMapView[] mapViews;
    public final LinearLayout mapContainer;
    public final LinearLayout controlsContainer;
    public final String fallbackLabel;
    public final TextView coordinatesText;

    public MapLookupTask(AlertDialog dialog, Activity activity, String query, WeTalkHelper holder, Button button, JSONObject response, Exception error, TextView statusText, double[] coordinates, OsmMapView[] mapViews, LinearLayout mapContainer, LinearLayout controlsContainer, String fallbackLabel, TextView coordinatesText) {
        this.dialog = dialog;
        this.activity = activity;
        this.query = query;
        this.holder = holder;
        this.button = button;
        this.response = response;
        this.error = error;
        this.statusText = statusText;
        this.coordinates = coordinates;
        this.mapViews = mapViews;
        this.mapContainer = mapContainer;
        this.controlsContainer = controlsContainer;
        this.fallbackLabel = fallbackLabel;
        this.coordinatesText = coordinatesText;
    }

    @Override
    public void run() {
        var dialog = this.dialog;
        var activity = this.activity;
        String query = this.query;
        var holder = this.holder;
        var button = this.button;
        var response = this.response;
        var error = this.error;
        var statusText = this.statusText;
        var coordinates = this.coordinates;
        var mapViews = this.mapViews;
        var mapContainer = this.mapContainer;
        var controlsContainer = this.controlsContainer;
        String fallbackLabel = this.fallbackLabel;
        var coordinatesText = this.coordinatesText;
        // holder.target is cast to MainActivity for the comparison, so any other target type
        // throws here.
        if (!dialog.isShowing() || activity.isFinishing() || activity.isDestroyed() || !query.equals(((MainActivity) holder.target).currentUserId))
            return;
        // The button is re-enabled before the outcome checks, so a retry is possible after a
        // failure too.
        button.setEnabled(true);
        var place = response == null ? null : response.optJSONObject("place");
        // A missing place or coordinate becomes NaN rather than 0, so an absent value is not the
        // same as the real point 0,0.
        double lat = place == null ? Double.NaN : place.optDouble("lat", Double.NaN);
        double lon = place == null ? Double.NaN : place.optDouble("lon", Double.NaN);
        if (error != null || !MapUtils.isValidCoordinate(lat, lon)) {
            // An error takes priority and shows the retry message. With no error but unusable
            // coordinates, the not-found message is shown instead.
            statusText.setText(error == null ? MapUtils.localize(holder, "لم نعثر على إحداثيات هذا المكان", "Coordinates were not found for this place", "Coordonnées introuvables pour ce lieu") : MapUtils.localize(holder, "تعذر تحميل الخريطة. يمكنك إعادة المحاولة أو فتح الخرائط.", "Could not load the map. Retry or open maps.", "Carte indisponible. Réessayez ou ouvrez les cartes."));
            return;
        }
        coordinates[0] = lat;
        coordinates[1] = lon;
        // The old map is marked destroyed, its executor is shut down with shutdownNow, which
        // interrupts running tile tasks and drops queued ones, and its tile cache is cleared
        // before the new map takes its place.
        var oldMap = mapViews[0];
        if (oldMap != null) {
            oldMap.destroyed = true;
            oldMap.executor.shutdownNow();
            oldMap.tileCache.clear();
        }
        mapContainer.removeAllViews();
        controlsContainer.removeAllViews();
        var map = new OsmMapView(activity, lat, lon, new BitmapPostTask(dialog, statusText, holder, 22));
        mapViews[0] = map;
        // -1 is MATCH_PARENT, so the map fills the width at 230dp high. The three buttons below
        // have width 0 and weight 1, so they split the row equally.
        mapContainer.addView(map, new LinearLayout.LayoutParams(-1, MapUtils.dpToPx(activity, 230)));
        // The button labels show the ViewRefresher kinds: 2 zooms out, 0 centers and 1 zooms in.
        controlsContainer.addView(MapUtils.createButton(holder, "−", new ViewRefresher(map, 2)), new LinearLayout.LayoutParams(0, MapUtils.dpToPx(activity, 42), 1));
        controlsContainer.addView(MapUtils.createButton(holder, MapUtils.localize(holder, "توسيط", "Center", "Centrer"), new ViewRefresher(map, 0)), new LinearLayout.LayoutParams(0, MapUtils.dpToPx(activity, 42), 1));
        controlsContainer.addView(MapUtils.createButton(holder, "+", new ViewRefresher(map, 1)), new LinearLayout.LayoutParams(0, MapUtils.dpToPx(activity, 42), 1));
        statusText.setText(place.optString("label", fallbackLabel));
        // Locale.ROOT keeps a dot as the decimal mark on every device. For example, 12.5 and -7.25
        // are shown as "12.50000, -7.25000" after the country.
        coordinatesText.setText(place.optString("country") + " · " + String.format(Locale.ROOT, "%.5f, %.5f", lat, lon));
    }
}
