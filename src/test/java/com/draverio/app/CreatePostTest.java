/*
 * A member writes a post with a feeling and a place in the composer (the card shows both, and
 * the place opens the place dialog), then posts a photo picked from the device (the picker's
 * result delivered as the system would), uploaded to the media store.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    /**
     * Returns the first post or video entity whose body matches exactly, or null until the
     * reloaded state contains it. That is why callers poll it inside await.
     */
    static JSONObject post(MainActivity main, String body) {
        for (JSONObject entity : main.entitiesOf("post", "video")) {
            if (entity.optString("body").equals(body)) {
                return entity;
            }
        }
        return null;
    }

    // Writes a small picture and delivers it as the result of the picker that pick started.
    static void pickPicture(MainActivity main, Intent pick, String name) throws Exception {
        // The picture goes in the app's cache directory so it can be handed over as a file Uri.
        // receiveResult matches on pick, so pick must be the very intent the app started for a
        // result.
        File png = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void aMemberPostsTextWithAFeelingThenAPhoto() throws Exception {
        MainActivity main = FeedSteps.signIn("Leila").get();
        FeedSteps.tap(main.contentLayout2, "What's on your mind?");
        AlertDialog composer = ShadowAlertDialog.getLatestAlertDialog();
        View root = composer.findViewById(android.R.id.content);
        // An empty post is refused.
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog still showing proves that the positive button did not dismiss it while the
        // text was empty.
        assertTrue(composer.isShowing());
        ((EditText) root.findViewWithTag("composer-text")).setText("Good morning everyone");
        ((Spinner) root.findViewWithTag("composer-feeling")).setSelection(2);
        ((EditText) root.findViewWithTag("composer-location")).setText("Tunis");
        // The second press comes after the text, a feeling at spinner position 2 and a location
        // have been filled in.
        composer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> post(main, "Good morning everyone") != null && !composer.isShowing());
        // parseMeta reads the feeling and location out of the stored post. The stored feeling
        // value differs from the English label the card shows for it.
        JSONObject meta = MainActivity.parseMeta(post(main, "Good morning everyone"));
        assertEquals("سعيد", meta.optString("feeling"));
        assertEquals("Tunis", meta.optString("location"));
        String id = post(main, "Good morning everyone").optString("id");
        // The card is drawn only after the reload, so the wait is on its place view before any
        // card view is read.
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-place-" + id) != null);
        assertEquals("😊 is feeling happy", ((TextView) main.contentLayout2.findViewWithTag("post-feeling-" + id)).getText().toString());
        // Tapping the place opens a dialog that shows the location text.
        main.contentLayout2.findViewWithTag("post-place-" + id).performClick();
        AlertDialog place = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(place.isShowing());
        assertTrue(ShellTest.hasText(place.getWindow().getDecorView(), "Tunis"));
        place.dismiss();

        // Photo opens a composer and at the same time starts the image picker for a result. The
        // dialog is captured first, so it is still at hand after pickPicture.
        FeedSteps.tap(main.contentLayout2, "Photo");
        AlertDialog photo = ShadowAlertDialog.getLatestAlertDialog();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker asks for images of any subtype.
        assertEquals("image/*", pick.getType());
        pickPicture(main, pick, "beach.png");
        View photoRoot = photo.findViewById(android.R.id.content);
        // The status line reads "Attachment ready" once the upload has finished. Posting before
        // that point is not what this test exercises.
        StandIns.await(() -> "Attachment ready".contentEquals(((TextView) photoRoot.findViewWithTag("composer-status")).getText()));
        ((EditText) photoRoot.findViewWithTag("composer-text")).setText("At the beach");
        photo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> post(main, "At the beach") != null);
        JSONObject posted = post(main, "At the beach");
        assertTrue(posted.optString("media").startsWith("/api/media/"));
        assertEquals("post", posted.optString("kind"));
        // After posting, the dialog closes and attachmentUrl is emptied, so the next composer
        // starts without the photo.
        StandIns.await(() -> !photo.isShowing() && main.attachmentUrl.isEmpty());
    }

    // A composer opened over another one keeps its status line once the first one's dismissal
    // has run.
    @Test
    public void aComposerOpenedOverAnotherKeepsItsAttachmentStatus() throws Exception {
        MainActivity main = FeedSteps.signIn("Samia").get();
        // The text composer is left open and the photo composer is opened on top of it.
        FeedSteps.tap(main.contentLayout2, "What's on your mind?");
        FeedSteps.tap(main.contentLayout2, "Photo");
        AlertDialog photo = ShadowAlertDialog.getLatestAlertDialog();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        pickPicture(main, pick, "garden.png");
        // Waits until the attachment URL is set and uploading has turned false.
        StandIns.await(() -> !main.attachmentUrl.isEmpty() && !main.uploading);
        View photoRoot = photo.findViewById(android.R.id.content);
        // The status is read only after the upload has settled, so it reflects the state once both
        // composers' callbacks have run.
        assertEquals("Attachment ready", ((TextView) photoRoot.findViewWithTag("composer-status")).getText().toString());
    }
}
