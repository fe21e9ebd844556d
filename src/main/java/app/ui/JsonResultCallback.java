/*
 * Delivers JSON results either to MainActivity through onResult2 or to a MessagePreviewList
 * through onResult, so owner must be the type that the called method casts to. The default branch
 * of onResult2 and onResult both drop a response whose requestId no longer matches the owner's
 * current id.
 */
package app.ui;

import com.draverio.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonResultCallback implements JsonCallback3, JsonCallback2 {
  public final int mode; 
  public final Object owner; 
  public final int requestId;
  public JsonResultCallback(Object owner, int requestId, int mode) { this.mode = mode; this.owner = owner; this.requestId = requestId; }
  @Override public void onResult2(JSONObject result) { 
    switch (mode) {
      case 0: { 
        MainActivity activity = (MainActivity) owner; 
        activity.currentUser = result; 
        activity.refreshScreen(); 
        // Posting to mainScroll queues the task behind work already waiting on the UI thread, so
        // it runs after the refresh above.
        activity.mainScroll.post(new ActivityTask2(activity, requestId, 6));
        break; 
      }
      default: { 
        MainActivity activity = (MainActivity) owner; 
        if(requestId == activity.loadGeneration) { 
          activity.currentUser = result; 
          activity.currentUserId = result.optString("uid"); 
          activity.handleMessages(result); 
          activity.lastRefreshTime = System.currentTimeMillis(); 
          activity.refreshScreen(); 
          // A pending eventId is cleared once it has been looked up, so the event view opens at
          // most once. It opens only when the entity's kind is "event".
          if(!activity.eventId.isEmpty()) { 
            JSONObject item = activity.findEntityById(activity.eventId); 
            activity.eventId = ""; 
            if(item.optString("kind").equals("event")) activity.buildPostView(item); 
          } 
          activity.registerPush(false); 
          activity.mainHandler.post(new MainActivityTask(activity, 27)); 
        } 
        break; 
      }
    }
  } 
  /**
   * On error the previous threads are kept and only errorMessage is set. On success a missing
   * "threads" array becomes an empty one. render runs in both cases, after fetching is cleared.
   */
  @Override public void onResult(JSONObject result, Exception error) { MessagePreviewList panel = (MessagePreviewList) owner; if(!panel.isPanelActive() || requestId != panel.requestId) { return; } panel.fetching = false; if(error != null) { panel.errorMessage = panel.localized("تعذر تحميل المحادثات", "Could not load conversations", "Impossible de charger les discussions"); } else { panel.errorMessage = ""; JSONArray threads = result == null ? null : result.optJSONArray("threads"); panel.threads = threads == null ? new JSONArray() : threads; } panel.render(); }
}
