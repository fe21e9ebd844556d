/*
 * Listings at two prices in two cities; the price filter, the saved-only switch and the
 * near-city filter each keep the right one, an unknown city gets the app's message; the buyer
 * messages the seller.
 * A listing's place on the map: its tiles, zoom, and the map intent; an unknown place.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import app.ui.OsmMapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // Sells an item through the marketplace's form; answers the listing's id once it is listed.
    static String sell(MainActivity app, String title, String place, String price) throws InterruptedException {
        // Fills the form dialog that Sell something opens; the price is entered as typed text.
        StandIns.tap(app, "Sell something");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        People.field(form, "Title").setText(title);
        People.field(form, "Location").setText(place);
        People.field(form, "Price").setText(price);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the app's loaded entities include this title; titles must be unique within a
        // test for the id to be right.
        StandIns.await(() -> !id(app, title).isEmpty());
        return id(app, title);
    }

    /**
     * Returns the id of the first loaded entity with this title, or an empty string, which callers
     * read as not listed yet.
     */
    static String id(MainActivity app, String title) {
        for (int i = 0; i < app.getArray("entities").length(); i++) {
            JSONObject entity = app.getArray("entities").optJSONObject(i);
            if (entity.optString("title").equals(title)) {
                return entity.optString("id");
            }
        }
        return "";
    }

    /**
     * Cards are tagged discovery-card- followed by the listing id; null means the card is not on
     * the page.
     */
    static View card(MainActivity app, String id) {
        return app.contentLayout2.findViewWithTag("discovery-card-" + id);
    }

    @Test
    public void filtersByPriceAndNearACitySavesAndMessagesTheSeller() throws Exception {
        MainActivity app = StandIns.launch();
        String seller = People.signUp(app, "Salma");
        app.openTab("marketplace");
        String lamp = sell(app, "Brass lamp", "Rabat", "40");
        String rug = sell(app, "Wool rug", "Marrakesh", "300");
        // Hamza signing up makes the app his, so the saving and messaging below are done by the
        // buyer.
        People.signUp(app, "Hamza");
        app.openTab("marketplace");
        StandIns.await(() -> card(app, lamp) != null && card(app, rug) != null);

        // A maximum of 100 keeps the 40 lamp and drops the 300 rug; clearing the field brings the
        // rug back.
        StandIns.field(app, "Maximum price").setText("100");
        StandIns.tap(app, "Search");
        StandIns.await(() -> card(app, rug) == null);
        assertTrue(card(app, lamp) != null);
        StandIns.field(app, "Maximum price").setText("");
        StandIns.tap(app, "Search");
        StandIns.await(() -> card(app, rug) != null);
        FeedSteps.tap(card(app, lamp), "Save");
        // The saved edge runs from Hamza to the lamp, so Saved only hides the unsaved rug, and a
        // second tap turns the switch off.
        StandIns.await(() -> app.hasEdge(app.currentUserId, lamp, "saved") && card(app, lamp) != null);
        StandIns.tap(app, "Saved only");
        StandIns.await(() -> card(app, rug) == null);
        StandIns.tap(app, "Saved only");
        StandIns.await(() -> card(app, rug) != null);

        // Rabat is about 90 km from Casablanca, Marrakesh about 220 km.
        StandIns.field(app, "City").setText("Casablanca");
        ((Spinner) People.find(app.contentLayout2, v -> v instanceof Spinner)).setSelection(4);
        // The spinner's fifth entry (index 4) is expected to set nearbyRadius to 100, which keeps
        // the lamp and drops the rug.
        StandIns.tap(app, "Near");
        StandIns.await(() -> app.nearbyRadius == 100 && card(app, rug) == null);
        assertTrue(card(app, lamp) != null);
        // A city that cannot be located shows the retry message.
        StandIns.field(app, "City").setText("Atlantis");
        StandIns.tap(app, "Near");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Could not locate the search city. Retry."));

        FeedSteps.tap(card(app, lamp), "Message");
        // Message opens a thread with the seller as the peer.
        assertEquals("thread", app.currentTab);
        assertEquals(seller, app.peerId);
    }

    @Test
    public void showsAListingsPlaceOnTheMap() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Nadia");
        app.openTab("marketplace");
        // Entered as Fès, while the map dialog is expected to label the place Fez.
        String pot = sell(app, "Clay pot", "Fès", "25");
        FeedSteps.tap(card(app, pot), "Fès");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StandIns.await(() -> People.find(dialog.getWindow().getDecorView(), v -> v instanceof OsmMapView) != null);
        assertTrue(ShellTest.hasText(dialog.getWindow().getDecorView(), "Fez"));
        OsmMapView map = (OsmMapView) People.find(dialog.getWindow().getDecorView(), v -> v instanceof OsmMapView);
        // An 800 by 800 off-screen canvas; each wait round redraws the map until tiles are cached.
        Canvas screen = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        StandIns.await(() -> {
            map.draw(screen);
            return !map.tileCache.isEmpty();
        });
        People.tap(dialog, "+");
        // After one +, zoom is 13, and the next wait looks for cached tile keys beginning with
        // 13/.
        assertEquals(13, map.zoom);
        StandIns.await(() -> {
            map.draw(screen);
            return map.tileCache.keySet().stream().anyMatch(key -> key.startsWith("13/"));
        });

        People.tap(dialog, "Open map");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Open map starts a view intent whose geo: URI carries the place's coordinates and a
        // query.
        assertTrue(open.getData().toString().startsWith("geo:34.0181,-5.0078?q="));

        dialog.dismiss();
        // For a place that cannot be found, the map dialog shows the no-coordinates message
        // instead of a map.
        String boat = sell(app, "Old boat", "Atlantis", "900");
        FeedSteps.tap(card(app, boat), "Atlantis");
        AlertDialog unknown = ShadowAlertDialog.getLatestAlertDialog();
        StandIns.await(() -> ShellTest.hasText(unknown.getWindow().getDecorView(), "Coordinates were not found for this place"));
    }
}
