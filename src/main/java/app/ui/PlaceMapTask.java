/*
 * Starts the place lookup for the map dialog. It shows a localized "resolving" message and
 * disables the button, then asks the host to dispatch a request to /api/place-map with the place
 * name and the host's language. All the dialog's views, the query, the coordinates and the results
 * array go to UiResultCallback, which handles the answer. host.target must be a MainActivity, or
 * the cast fails.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;

public final class PlaceMapTask implements Runnable {
    public final String place;
    public final String query;
    public final double[] coordinates;
    public final OsmMapView[] results;
    public final LinearLayout resultsContainer;
    public final Button button;
    public final Activity activity;
    public final AlertDialog dialog;
    public final LinearLayout mapContainer;
    public final TextView statusView;
    public final TextView hintView;
    public final WeTalkHelper host;

    public PlaceMapTask(WeTalkHelper host, Activity activity, AlertDialog dialog, Button button,
            LinearLayout resultsContainer, LinearLayout mapContainer, TextView statusView,
            TextView hintView, String place, String query, double[] coordinates, OsmMapView[] results) {
        this.host = host;
        this.activity = activity;
        this.dialog = dialog;
        this.button = button;
        this.resultsContainer = resultsContainer;
        this.mapContainer = mapContainer;
        this.statusView = statusView;
        this.hintView = hintView;
        this.place = place;
        this.query = query;
        this.coordinates = coordinates;
        this.results = results;
    }

    @Override
    public void run() {
        WeTalkHelper host = this.host;
        TextView statusView = this.statusView;
        statusView.setText(MapUtils.localize(host, "جارٍ تحديد المكان…", "Resolving place…", "Recherche du lieu…"));
        Button button = this.button;
        // This task never re-enables the button, so it stays disabled until something else does.
        button.setEnabled(false);
        String place = this.place;
        // Uri.encode percent-encodes the name and language, so spaces, ampersands or Arabic
        // letters cannot break the query string.
        host.dispatchEvent("/api/place-map?name=" + Uri.encode(place) + "&lang=" + Uri.encode(((MainActivity) host.target).languageCode), null, new UiResultCallback(host, activity, dialog, button,
                        resultsContainer, mapContainer, statusView, hintView, query, place, coordinates, results));
    }
}
