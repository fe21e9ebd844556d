/*
 * Checks the thread's voice button against microphone permission and the recording flow. A draft
 * in the composer makes the send button's state telling: it must turn off while recording and come
 * back after Cancel. The first tap without permission only asks for it; the second tap, after the
 * grant, starts the recorder. Cancel then clears the recorder, restores the hint and deletes the
 * cached recording file.
 */
package com.draverio.app;

import static com.draverio.app.StandIns.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// Around the recorder, which makes no audio here: the mic asks for the microphone, then
// records while the composer cannot send; Cancel drops the recording.
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void recordsAfterTheMicrophoneIsAllowedAndCancels() throws Exception {
        MainActivity main = BrowseChatsTest.signedIn("Imane");
        ChatPeer sara = ChatPeer.register("Sara");
        sara.community("", new JSONObject().put("op", "message").put("id", main.currentUserId).put("body", "Send me a voice note"));
        MessageActionsTest.openThread(main, sara);
        EditText input = (EditText) find(main, "thread-input");
        // Without this text, a disabled send button would prove nothing about recording, since an
        // empty composer may disable it too.
        input.setText("draft");

        find(main, "thread-voice").performClick();
        // The first tap, with no permission, only asks for RECORD_AUDIO and leaves the recorder
        // null.
        assertEquals("android.permission.RECORD_AUDIO", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(main.recorder);

        shadowOf(main.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        find(main, "thread-voice").performClick();
        assertNotNull(main.recorder);
        assertEquals("Recording…", input.getHint().toString());
        assertFalse(find(main, "thread-send").isEnabled());

        // The recording dialog is the latest AlertDialog shown; its negative button is Cancel.
        AlertDialog recording = ShadowAlertDialog.getLatestAlertDialog();
        recording.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the button click posted to the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.recorder);
        assertEquals("Write a message…", input.getHint().toString());
        // Cancel must remove the cached recording file as well as stopping the recorder.
        assertFalse(new java.io.File(main.getCacheDir(), "voice-message.m4a").exists());
        assertTrue(find(main, "thread-send").isEnabled());
        BrowseChatsTest.settle(main);
    }
}
