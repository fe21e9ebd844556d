/*
 * A photo posted through the media store opens in the viewer; a video plays in its card with
 * its views count, and when it fails there, its Play button opens the player.
 */
package com.draverio.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewMediaTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // Uploads the file as the app's attachments are uploaded; the stored media path.
    static String upload(MainActivity main, File file, String type) throws Exception {
        // The one-slot array carries the reply out of the lambda, and join makes the test wait
        // until the worker thread has finished the upload.
        JSONObject[] reply = new JSONObject[1];
        Thread thread = new Thread(() -> {
            try {
                reply[0] = main.apiClient.upload(main, Uri.fromFile(file), type);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        thread.join();
        return reply[0].optString("url");
    }

    @Test
    public void aPhotoOpensInTheViewerAndAVideoInThePlayer() throws Exception {
        MainActivity main = FeedSteps.signIn("Omar").get();
        File png = new File(main.getCacheDir(), "sunset.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A new 40 by 30 bitmap written as PNG gives the upload a real image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String photo = upload(main, png, "image/png");
        // The returned path itself is the failure message.
        assertTrue(photo, photo.startsWith("/api/media/"));
        // The entity count taken before the create lets the wait below detect the new entity.
        int before = main.getArray("entities").length();
        main.performAction(MainActivity.jsonOf("op", "create", "kind", "post", "body", "Sunset", "media", photo, "mediaType", "image/png"), null);
        StandIns.await(() -> main.getArray("entities").length() > before);
        // The first post entity is taken as the one just made.
        String id = main.entitiesOf("post").get(0).optString("id");
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-card-" + id) != null);

        main.contentLayout2.findViewWithTag("post-media-" + id).performClick();
        // Tapping the media opened a dialog holding the image viewer.
        Dialog viewer = ShadowDialog.getLatestDialog();
        ImageView image = viewer.findViewById(android.R.id.content).findViewWithTag("image-viewer");
        // The image loads in the background, so the test waits for the drawable.
        StandIns.await(() -> image.getDrawable() != null);

        // The video names a media path that the test never uploaded; its card must still show its
        // views count.
        main.performAction(MainActivity.jsonOf("op", "create", "kind", "video", "body", "Waves", "media", "/api/media/waves", "mediaType", "video/mp4"), null);
        StandIns.await(() -> !main.entitiesOf("video").isEmpty());
        String video = main.entitiesOf("video").get(0).optString("id");
        StandIns.await(() -> main.contentLayout2.findViewWithTag("post-video-" + video) != null
                && ShellTest.hasText(main.contentLayout2, "0 views"));
        android.view.ViewGroup row = main.contentLayout2.findViewWithTag("post-video-" + video);
        // The test fires the card VideoView's error listener itself, after which the card's Play
        // button opens the player.
        org.robolectric.Shadows.shadowOf((android.widget.VideoView) row.getChildAt(0)).getOnErrorListener().onError(null, 1, 0);
        FeedSteps.tapInCard(main, video, "Play video");
        assertNotNull(main.videoView);
        // The player is created and shown in the bottom sheet.
        assertTrue(main.bottomSheet.isShowing());
    }
}
