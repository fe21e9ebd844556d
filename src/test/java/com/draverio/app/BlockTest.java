package com.draverio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import app.ui.DialogClickListener3;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// J31: "Block / unblock" in a profile's menu blocks the member, and again unblocks them; only the
// blocker sees the block.
@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    @Before
    public void startBackend() throws Exception {
        StandIns.start();
    }

    @Test
    public void blocksAndUnblocksAMember() throws Exception {
        MainActivity app = StandIns.launch();
        String amal = People.signUp(app, "Amal");
        String amalSession = app.apiClient.helper.loadSession();
        String omar = People.signUp(app, "Omar");
        app.openProfile(amal);

        new DialogClickListener3(app, new LinearLayout(app), new JSONObject().put("name", "Amal"), 0).onClick(null, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> app.hasEdge(omar, amal, "block"));
        assertFalse(People.hasEdge(People.state(amalSession), omar, amal, "block"));

        new DialogClickListener3(app, new LinearLayout(app), new JSONObject().put("name", "Amal"), 0).onClick(null, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !app.hasEdge(omar, amal, "block"));
        assertTrue(app.currentUser.has("uid"));
    }
}
