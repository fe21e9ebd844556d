/*
 * Runs on MainActivity with a request token and a JSON payload, and mode picks what to do. Mode 0
 * applies a refreshed state snapshot to the screen. Any other mode checks the payload for an
 * incoming call and opens NativeCallActivity. Both branches first clear their busy flag. They then
 * drop the payload when hasMore is false or the token no longer matches sessionGeneration, so only
 * the newest request's answer takes effect.
 */
package app.ui;

import android.content.Intent;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;

import org.json.JSONObject;

public final class ActivityUpdateTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject payload;
    public final int requestId;
    public final int mode;

    public ActivityUpdateTask(int requestId, int mode, MainActivity activity, JSONObject payload) {
        this.mode = mode;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override
    public void run() {
        JSONObject call;
        switch (mode) { case 0: {
            MainActivity 
            owner = activity;
            int token = requestId;
            JSONObject state = payload;
            // Cleared before the staleness check, so a response that is dropped still releases the
            // flag.
            owner.isRecording = false;
            if (!owner.hasMore || token != owner.sessionGeneration || state == null)
                return;
            // Messages are handled before the snapshot is stored as currentUser, and both happen
            // before any view is rebuilt.
            owner.handleMessages(state);
            owner.currentUser = state;
            // In the thread tab the bars are not rebuilt; only the messages from peerId are marked
            // as seen.
            if (owner.currentTab.equals("thread")) {
                owner.markMessagesSeen(owner.peerId);
                return;
            }
            owner.buildTopBar();
            owner.buildBottomTabs();
            // The conversation list reloads only when the messages tab is showing and its content
            // layout exists, keeping the current search query and open state.
            if (owner.currentTab.equals("messages") && owner.contentLayout != null) {
                owner.loadConversations(owner.chatSearchQuery, owner.isSearchOpen);
                owner.loadMessagesIfNeeded();
            }
            return;
        } default: {
            MainActivity 
            owner = activity;
            int token = requestId;
            JSONObject state = payload;
            owner.isPaused = false;
            // Also skipped while NativeCallActivity.activeCall is set, so a second call screen is
            // not stacked on a live call.
            if (!owner.hasMore || token != owner.sessionGeneration || NativeCallActivity.activeCall || state == null)
                return;
            call = state.optJSONObject("call");
            // Only an incoming call ringing for the current user opens the call screen.
            if (call == null || !call.optString("status").equals("ringing")
                    || !call.optString("callee").equals(owner.currentUserId))
                return;
            // The extras fall back to "WeTalk" for the name and "audio" for the mode when the call
            // object lacks them.
            owner.startActivity(new Intent(owner, NativeCallActivity.class)
                    .putExtra("call", call.optString("id"))
                    .putExtra("name", call.optString("name", "WeTalk")).putExtra("avatar", call.optString("avatar"))
                    .putExtra("mode", call.optString("mode", "audio"))
                    .putExtra("language", owner.languageCode));
            return;
        } } }
}
