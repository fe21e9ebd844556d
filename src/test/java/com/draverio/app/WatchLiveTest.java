/*
 * Shows a viewer joining and playing a friend's live broadcast. A registered peer creates a public
 * live, starts it with a mime type, uploads one chunk and activates it, all through the backend.
 * The signed-in user loads the user space, opens the live tab and taps Join. The viewer activity
 * is then built from the recorded intent, with Robolectric's media player given fixed media info.
 * Play must reach the live status, and after the peer stops the stream, a second press must report
 * that the stream ended.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.await;
import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;



import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

// A friend's live broadcast is listed in the live tab; Join opens it and Play / retry plays
// its HLS playlist (the player is a device: here it only prepares).
@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void joinsAndPlaysTheLive() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Dina");
        ChatPeer fadi = ChatPeer.register("Fadi");
        // liveCreate returns the new live's id, which names the list row and is checked in the
        // Join intent.
        String id = fadi.community("", new JSONObject().put("op", "liveCreate").put("title", "Sunset walk").put("scope", "public")).getString("id");
        fadi.live(id, "start", new JSONObject().put("mime", "video/webm").toString().getBytes());
        // The first chunk goes in at sequence 0, so the backend expects sequence 1 next.
        assertEquals(1, fadi.live(id, "chunk?seq=0", new byte[] {0x1a, 0x45, (byte) 0xdf, (byte) 0xa3}).getInt("nextSeq"));
        fadi.community("", new JSONObject().put("op", "liveActivate").put("id", id));

        // Reloads the user space, then waits until the peer's profile resolves to its name before
        // opening the live tab.
        main.loadUserSpace();
        await(() -> main.findProfile(fadi.id).optString("name").equals("Fadi"));
        main.openTab("live");
        await(() -> find(main, "live-" + id) != null);
        assertTrue(ShellTest.hasText(find(main, "live-" + id), "Sunset walk"));
        StandIns.tap(main, "Join");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("id"));

        // Set before the viewer is built: any source reports 600 000 ms of media and a 10 ms
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 10));
        NativeLiveActivity viewer = Robolectric.buildActivity(NativeLiveActivity.class, intent).setup().get();
        assertEquals("Press play to watch", viewer.statusLabel.getText().toString());
        // The preview needs a surface texture before Play is pressed.
        viewer.previewView.setSurfaceTexture(new SurfaceTexture(false));
        viewer.playButton.performClick();
        VoiceCallTest.poll(() -> viewer.statusLabel.getText().toString().equals("● Live"));

        fadi.live(id, "stop", "{}".getBytes());
        // After the peer stops the stream, pressing Play again acts as a retry and must show the
        // ended message.
        viewer.playButton.performClick();
        VoiceCallTest.poll(() -> viewer.statusLabel.getText().toString().equals("The stream ended; no recording is saved"));
        BrowseChatsTest.settle(main);
    }
}
