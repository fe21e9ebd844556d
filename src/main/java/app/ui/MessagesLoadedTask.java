/*
 * Applies the result of a message-list load to the main activity: it drops stale results, handles
 * errors, merges fetched messages into the thread's map keyed by id, refreshes derived state and
 * re-renders. The captured generation, scope, peer and list view act as a token, and if any of
 * them no longer matches the activity the result is discarded. If the activity's errorShown flag
 * was set while this load was in flight, the flag is cleared and one more load starts at the end.
 */
package app.ui;

import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessagesLoadedTask implements Runnable {
  public final MainActivity activity;
  public final int generation;
  public final int scope;
  public final String peer;
  public final LinearLayout listView;
  public final Exception error;
  public final boolean fromCache;
  public final boolean prepend;
  public final JSONObject payload;
  public final String filter;
  public final boolean quiet;

  public MessagesLoadedTask(
      MainActivity activity,
      int generation,
      int scope,
      String peer,
      LinearLayout listView,
      Exception error,
      boolean fromCache,
      boolean prepend,
      JSONObject payload,
      String filter,
      boolean quiet) {
    this.activity = activity;
    this.generation = generation;
    this.scope = scope;
    this.peer = peer;
    this.listView = listView;
    this.error = error;
    this.fromCache = fromCache;
    this.prepend = prepend;
    this.payload = payload;
    this.filter = filter;
    this.quiet = quiet;
  }

  @Override
  public final void run() {
    MainActivity activity = this.activity;
    LinkedHashMap messagesUi = activity.commentsByThread;
    // Any mismatch means the user left the thread, switched peers, or a newer load began. For
    // example, after sessionGeneration moves from 4 to 5, a result tagged 4 returns here untouched.
    // uiActive marks the load in flight and is cleared here.
    if (!activity.uiActive
        || activity.sessionGeneration != generation || activity.threadGeneration != scope
        || !activity.currentTab.equals("thread")
        || !activity.peerId.equals(peer)
        || activity.messageList != listView) {
      return;
    }
    activity.uiActive = false;
    Exception error = this.error;
    if (error != null) {
      // A 401 clears the session, bumps sessionGeneration so other results still tagged with the
      // old value are dropped, and shows the sign-in form. Other errors show a toast, and only when
      // fromCache is true.
      boolean sessionGone =
          error instanceof HttpStatusException
              && ((HttpStatusException) error).statusCode == 401;
      if (sessionGone) {
        ((WeTalkHelper) activity.apiClient.helper).clearSession();
        activity.sessionGeneration++;
        activity.showAuthForm(false);
      } else if (fromCache) {
        activity.showToast(
            activity.localize(
                "تعذّر تحميل الرسائل",
                "Unable to load messages",
                "Impossible de charger les messages"));
      }
      activity.updateComposerState();
    } else {
      // Measures before rendering whether the user is within 100 dp of the list bottom, so that
      // new messages keep the view pinned there; a cache load that is not a prepend always follows
      // the bottom.
      boolean followBottom = true;
      if (!fromCache || prepend) {
        int bottom = activity.contentScroll.getScrollY() + activity.contentScroll.getHeight();
        followBottom = bottom >= activity.messageList.getHeight() - activity.dp(100f);
      }
      JSONObject data = payload;
      JSONArray messageRows = data.optJSONArray("messages");
      if (messageRows != null) {
        for (int i = 0; i < messageRows.length(); i++) {
          JSONObject message = messageRows.optJSONObject(i);
          // Rows without an id are skipped. An id already in the map is replaced in place and
          // keeps its original position in the LinkedHashMap.
          if (message != null && !message.optString("id").isEmpty()) {
            messagesUi.put(message.optString("id"), message);
          }
        }
      }
      JSONArray hiddenRows = data.optJSONArray("hidden");
      if (hiddenRows != null) {
        for (int i = 0; i < hiddenRows.length(); i++) {
          // Hidden ids are removed after the merge, so a message listed in both arrays ends up
          // absent.
          messagesUi.remove(hiddenRows.optString(i));
        }
      }
      JSONObject me = activity.currentProfile;
      if (me != null) {
        // currentProfile is refreshed from the map by its id, and cleared if that entry is gone or
        // marked deleted.
        JSONObject fresh = (JSONObject) messagesUi.get(me.optString("id"));
        activity.currentProfile = (fresh == null || fresh.optInt("deleted") == 1) ? null : fresh;
      }
      // A prepend of older rows sets hasAttachment and always takes hasMore from the response;
      // after that, non-prepend loads no longer overwrite autoPlay.
      if (prepend) {
        activity.hasAttachment = true;
        activity.autoPlay = data.optBoolean("hasMore");
      } else if (!activity.hasAttachment) {
        activity.autoPlay = data.optBoolean("hasMore");
      }
      // Messages are marked seen only for an unfiltered, non-quiet load.
      boolean fullConversation = filter.isEmpty() && !quiet;
      if (fullConversation) {
        activity.markMessagesSeen(peer);
      }
      activity.renderMessages(followBottom, prepend);
      activity.updateComposerState();
      // The typing text appears only when the label exists, the response reports typing, and
      // isBlocked returns false.
      if (activity.blockedLabel != null
          && data.optBoolean("typing")
          && !activity.isBlocked()) {
        activity.blockedLabel.setText(
            activity.localize("يكتب الآن…", "Typing…", "Écrit…"));
      }
    }
    if (!activity.errorShown) {
      return;
    }
    activity.errorShown = false;
    activity.loadMessages(false, false);
  }
}
