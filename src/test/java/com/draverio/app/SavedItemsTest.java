/*
 * J23: a member saves a listing from the marketplace, names a saved collection and renames it.
 */
package com.draverio.app;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // The user's saved_collection edge named name, or null.
    static JSONObject collection(MainActivity main, String name) {
        JSONArray edges = main.getArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            if (edge.optString("kind").equals("saved_collection") && edge.optString("value").equals(name)
                    && edge.optString("actor").equals(main.currentUserId)) {
                return edge;
            }
        }
        return null;
    }

    // Types the name into the open collection dialog and saves it.
    static AlertDialog name(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("collection-name")).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void aMemberSavesAListingAndOrganisesCollections() throws Exception {
        MainActivity main = FeedSteps.signIn("Nadia").get();
        String id = FeedSteps.publish(main, "listing", "Blue bike", "Barely used").optString("id");
        main.openTab("marketplace");
        StandIns.await(() -> FeedSteps.find(main.contentLayout2, "Save") != null);
        FeedSteps.tap(main.contentLayout2, "Save");
        StandIns.await(() -> main.hasEdge(main.currentUserId, id, "saved"));
        StandIns.await(() -> FeedSteps.find(main.contentLayout2, "Saved ✓") != null);

        // The saved screen's "New saved collection" button.
        new app.ui.MainActivityTask(main, 25).run();
        AlertDialog blank = name("   ");
        assertTrue(blank.isShowing());
        AlertDialog named = name("Bikes");
        StandIns.await(() -> collection(main, "Bikes") != null && !named.isShowing());

        // Its "Rename collection" button.
        new app.ui.SocketEventTask(main, collection(main, "Bikes"), 17).run();
        assertTrue(((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content).findViewWithTag("collection-name"))
                .getText().toString().equals("Bikes"));
        name("Bicycles");
        StandIns.await(() -> collection(main, "Bicycles") != null && collection(main, "Bikes") == null);
    }
}
