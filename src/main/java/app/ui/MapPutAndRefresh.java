/*
 * Records a per-conversation boolean in cachedReactions and refreshes the visible screen, but only
 * if the same user is still signed in.
 */
package app.ui;

import com.draverio.app.MainActivity;

public final class MapPutAndRefresh implements Runnable {
    public final String userId;
    public final MainActivity activity;
    public final String conversationId;
    public final String field;
    public final boolean value;

    public MapPutAndRefresh(MainActivity activity, String userId, String conversationId, String field, boolean value) {
        this.activity = activity;
        this.userId = userId;
        this.conversationId = conversationId;
        this.field = field;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        if (this.userId.equals(mainActivity.currentUserId)) {
            // The key joins the conversation id and the field with a colon, so "7" and "f" give
            // "7:f"; a later put for the same pair overwrites the value.
            mainActivity.cachedReactions.put(this.conversationId + ":" + this.field, Boolean.valueOf(this.value));
            // Other tabs, and a thread with a different peer, get only the cache update.
            if (mainActivity.currentTab.equals("messages")) {
                mainActivity.loadConversations(mainActivity.chatSearchQuery, mainActivity.isSearchOpen);
                mainActivity.loadMessagesIfNeeded();
            } else if (mainActivity.currentTab.equals("thread") && mainActivity.peerId.equals(this.conversationId)) {
                mainActivity.updateComposerState();
            }
        }
    }
}
