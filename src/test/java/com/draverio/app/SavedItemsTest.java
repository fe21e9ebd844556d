/*
 * A member saves a listing from the marketplace and a post from its options, then on the
 * saved screen makes a collection, moves the post into it, filters by it, renames it and removes
 * it, keeping the items.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        // The scan returns the first matching edge. For a collection, the name is the edge's value
        // and the collection's id is its target.
        JSONArray edges = main.getArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            // The actor check keeps collections of the same name owned by other users out of the
            // result.
            if (edge.optString("kind").equals("saved_collection") && edge.optString("value").equals(name)
                    && edge.optString("actor").equals(main.currentUserId)) {
                return edge;
            }
        }
        return null;
    }

    // Types the name into the open collection dialog and saves it.
    static AlertDialog name(String name) {
        // Works on whichever dialog is latest, so the caller must have just opened the collection
        // dialog. It answers that dialog so the caller can check whether it closed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.content).findViewWithTag("collection-name")).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    // The collection (its id) the user's saved edge on the item names, or null when not saved.
    static String savedIn(MainActivity main, String id) {
        JSONArray edges = main.getArray("edges");
        for (int i = 0; i < edges.length(); i++) {
            JSONObject edge = edges.optJSONObject(i);
            // The saved edge's value names the collection. An empty string means saved outside any
            // collection, which the test keeps apart from null, meaning not saved at all.
            if (edge.optString("kind").equals("saved") && edge.optString("target").equals(id) && edge.optString("actor").equals(main.currentUserId)) {
                return edge.optString("value");
            }
        }
        return null;
    }

    // Once the screen has settled, taps the saved screen's view with this text.
    static void tap(MainActivity main, String text) throws InterruptedException {
        BrowseChatsTest.settle(main);
        // The wait lets text that appears late still be tapped; FeedSteps.tap runs only once find
        // has returned a view.
        StandIns.await(() -> FeedSteps.find(main.contentLayout2, text) != null);
        FeedSteps.tap(main.contentLayout2, text);
    }

    @Test
    public void savesTwoItemsAndOrganisesThemInACollection() throws Exception {
        MainActivity main = FeedSteps.signIn("Nadia").get();
        // Nadia publishes both items herself, so she saves her own listing and her own post.
        String bike = FeedSteps.publish(main, "listing", "Blue bike", "Barely used").optString("id");
        String sunset = FeedSteps.publish(main, "post", "", "Sunset over the bay").optString("id");
        main.openTab("marketplace");
        // Save on the marketplace tab is expected to save the bike, the only listing this test
        // publishes, as the wait below checks.
        tap(main, "Save");
        StandIns.await(() -> savedIn(main, bike) != null);
        main.openTab("feed");
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + sunset) != null);
        PostOptionsTest.choose(main, sunset, "Save post");
        StandIns.await(() -> savedIn(main, sunset) != null);

        ((android.view.ViewGroup) StandIns.find(main, "top-menu")).getChildAt(0).performClick();
        StandIns.find(main, "menu-saved").performClick();
        tap(main, "New saved collection");
        // A name of only spaces is refused, so the dialog stays open.
        AlertDialog blank = name("   ");
        assertTrue(blank.isShowing());
        AlertDialog named = name("Trips");
        StandIns.await(() -> collection(main, "Trips") != null && !named.isShowing());
        // The collection's id is its edge's target; it is kept to compare against the saved edge's
        // value.
        String trips = collection(main, "Trips").optString("target");

        tap(main, "Move to collection");
        // clickOnItem(1) picks the second entry of the move list; the wait that follows checks the
        // post landed in Trips.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        StandIns.await(() -> trips.equals(savedIn(main, sunset)));
        // Filtering by Trips shows the post but not the bike, which sits in no collection.
        tap(main, "Trips");
        StandIns.await(() -> FeedSteps.find(main.contentLayout2, "Rename collection") != null);
        assertTrue(FeedSteps.find(main.contentLayout2, "Sunset over the bay") != null);
        assertTrue(FeedSteps.find(main.contentLayout2, "Blue bike") == null);

        tap(main, "Rename collection");
        // The rename dialog opens prefilled with the current name.
        assertEquals("Trips", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content).findViewWithTag("collection-name"))
                .getText().toString());
        name("Journeys");
        // After renaming, Journeys exists and Trips no longer does.
        StandIns.await(() -> collection(main, "Journeys") != null && collection(main, "Trips") == null);

        tap(main, "Remove collection, keep saved items");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Removing the collection deletes its edge and leaves the post saved with an empty value,
        // not unsaved.
        StandIns.await(() -> collection(main, "Journeys") == null && "".equals(savedIn(main, sunset)));
        BrowseChatsTest.settle(main);
        StandIns.await(() -> FeedSteps.find(main.contentLayout2, "Blue bike") != null
                && FeedSteps.find(main.contentLayout2, "Sunset over the bay") != null);
        // The bike was never moved, so it still carries the empty value of an item saved outside
        // any collection.
        assertEquals("", savedIn(main, bike));
        BrowseChatsTest.settle(main);
    }
}
