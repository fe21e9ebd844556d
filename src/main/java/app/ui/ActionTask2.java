/*
 * Runs one of several deferred jobs chosen by kind, using three untyped slots (context, payload,
 * extra) plus an int index whose meaning changes per kind. Kinds 0 and 1 do blocking work, a JSON
 * request or an image fetch and decode, and hand the outcome to the activity's mainHandler as a
 * new task, so the UI is only touched from there. Kinds 2 to 5 act on MainActivity state directly,
 * and kinds 2 and 5 first drop the job when its page index or user id no longer matches the
 * activity. Any other kind treats context as an Uploader and drives one upload attempt.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import events.EventPayload;

import java.util.Objects;

import org.json.JSONObject;

import persistence.EventStore;
import persistence.SchedulerQueue;
import sync.Scheduler;
import sync.SyncException;
import upload.Uploader;

public final class ActionTask2 implements Runnable {
  public final Object context;
  public final Object extra;
  public final int index;
  public final Object payload;
  public final int kind;
  /**
   * Stores id as payload and extra as extra. The three constructors differ only in argument order,
   * so callers must pick the one whose order fills the slots the chosen kind reads.
   */
  public ActionTask2(int index, int kind, MainActivity activity, Object extra, String id) {
    this.kind = kind;
    this.context = activity;
    this.index = index;
    this.payload = id;
    this.extra = extra;
  }
  public ActionTask2(MainActivity context, Object a, Object b, int index, int kind) {
    this.kind = kind;
    this.context = context;
    this.payload = a;
    this.extra = b;
    this.index = index;
  }

  public ActionTask2(Object context, Object o0, int index, Object b, int kind) {
    this.kind = kind;
    this.context = context;
    this.index = index;
    this.payload = o0;
    this.extra = b;
  }

  @Override
  public final void run() {
    switch (kind) {
    case 0: {
      MainActivity activity = (MainActivity) this.context;
      JsonRequest loadable = (JsonRequest)this.payload;
      int charCount = this.index;
      JsonCallback3 callback = (JsonCallback3) this.extra;
      JSONObject JSONObject_result = null;
      Exception task_error = null;
      try {
        // Any exception from the request is captured rather than thrown, so exactly one UiTask is
        // always posted, carrying either the result or the error.
        JSONObject_result = loadable.run();
        } catch (Exception e) {
          task_error = e;
        }
          Handler handler = activity.mainHandler;
          handler.post(new UiTask(activity, charCount, task_error, callback, JSONObject_result, 1));
      }
      return;
case 1: {
  MainActivity ActivityMain = (MainActivity) this.context;
  String src = (String) this.payload;
  ImageView imageView = (ImageView)this.extra;
  int w = this.index;
  byte[] bytes = null;
  Bitmap videoScaledBitmap = null;
  AnimatedImage m_frame = null;
  try {
    bytes = ActivityMain.apiClient.fetchBytes(src);
    // Animated data keeps its raw bytes alongside the decoded frame; a failed animated decode
    // clears the bytes so the loader receives nothing for it.
    if (AnimatedImage.isAnimated(bytes)) {
      m_frame = AnimatedImage.decode(bytes);
      if (m_frame == null) {
        bytes = null;
      }
    } else {
      BitmapFactory.Options MODE_decode_opt = new BitmapFactory.Options();
      // The first pass reads only the dimensions, without allocating pixels, so the sample size
      // can be chosen before the real decode.
      MODE_decode_opt.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(bytes, 0, bytes.length, MODE_decode_opt);
      if (MODE_decode_opt.outWidth > 0 && MODE_decode_opt.outHeight > 0) {
       BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
       sampleOptions.inSampleSize = 1;
        // Doubles the sample size until both scaled sides are at most 1024; for a 3000 by 2000
        // image, 1 gives 3000, 2 gives 1500, and 4 gives 750 by 500, so the bitmap decodes at a
        // quarter size.
        while (MODE_decode_opt.outWidth / sampleOptions.inSampleSize > 1024
          || MODE_decode_opt.outHeight / sampleOptions.inSampleSize > 1024) {
          sampleOptions.inSampleSize *= 2;
        }
        videoScaledBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, sampleOptions);
      }
      // Still images are handed over as a bitmap only, without the raw bytes
      bytes = null;
    }
  } catch (Exception bmpImgLoadErr) {
    // On any failure the frame and bytes are cleared, but the ImageLoadTask is still posted with
    // whatever is left, so the view is notified even when loading fails.
    m_frame = null;
    bytes = null;
  }
  Handler mainHandler2 = ActivityMain.mainHandler;
  ImageLoadTask task = new ImageLoadTask(ActivityMain, imageView, w, m_frame, src, bytes, videoScaledBitmap);
  mainHandler2.post(task);
  return;
}
case 2: {
  MainActivity activity = (MainActivity) this.context;
  int pageIndex = this.index;
  String userId = (String) this.payload;
  JSONObject objReturn = (JSONObject) this.extra;
  // Discards the result if the page or signed-in user changed since the request started, so stale
  // threads never overwrite newer state.
  if (pageIndex != activity.sessionGeneration || !userId.equals(activity.currentUserId)) {
    return;
  }
  activity.busy2 = false;
  // The cache is replaced only when the response has a threads array; otherwise the previous list
  // stays.
  if (objReturn != null && objReturn.optJSONArray("threads") != null) {
    activity.cachedEntities = objReturn.optJSONArray("threads");
  }
  if (activity.currentTab.equals("messages") && activity.contentLayout != null) {
    activity.loadConversations(activity.chatSearchQuery, activity.isSearchOpen);
    activity.loadMessagesIfNeeded();
  }
  return;
}
case 3: {
  MainActivity activity = (MainActivity) this.context;
  AlertDialog dialog = (AlertDialog) this.payload;
  String threadId = (String) this.extra;
  int choice = this.index;
  // The dialog is dismissed first. The choice is then acted on only while threadId is still the
  // activity's peerId.
  dialog.dismiss();
  
  if (threadId.equals(activity.peerId)) {
    String flag = null;
    
    if (choice == 0) {
      activity.chipLayout.setVisibility(View.VISIBLE);
      activity.searchInput.requestFocus();
    } else {
      if (choice == 1) {
        // Choice 1 clears the search, passing true only when forceRefresh is off.
        if (activity.forceRefresh) {
          activity.applySearch("", false);
        } else {
          activity.applySearch("", true);
        }
      } else {
        if (choice == 2) {
          flag = "pin";
        } else {
          if (choice == 3) {
            flag = "archive";
          } else {
            if (choice == 4) {
              activity.profileId = threadId;
              activity.openTab("profile");
            } else {
              if (choice == 5) {
                activity.confirmAction(activity.localize("تغيير حظر المستخدم", "Change block status", "Modifier le blocage"), activity.findProfile(threadId).optString("name"), new ActivityRunnable(16, activity, threadId));
              } else {
                activity.handleThreadAction(threadId);
              }
            }
          }
        }
        
        // For pin and archive, the value sent is the inverse of the current flag, so choosing pin
        // on a pinned chat unpins it.
        if (!(flag == null)) {
          activity.sendMessageAction(threadId, flag, !activity.isChatFlagEnabled(threadId, flag));
        }
      }
    }
  }
  return;
}
case 4: {
  MainActivity activity = (MainActivity)context;
  EditText editText = (EditText)payload;
  LinearLayout linearLayout2 = (LinearLayout)extra;
  int position = index;
  activity.getClass();
  String text = editText.getText().toString();
  activity.searchQuery2 = text;
  activity.showSpaceList(linearLayout2,position,text);
  return;
}
case 5: {
  MainActivity activity = (MainActivity) this.context;
  int pageIndex = this.index;
  String reactPayload = (String) this.payload;
  String messageId = (String) this.extra;
  if (pageIndex == activity.sessionGeneration && reactPayload.equals(activity.currentUserId)) {
    // Sends a react edge with the value love for the message, under the same page and user check
    // as kind 2.
    JSONObject reactRequest = MainActivity.jsonOf("op", "edge",
      "kind", "react",
      "id", messageId,
      "value", "love");
    DispatchRunnable dispatch = new DispatchRunnable(0);
    activity.performAction(reactRequest, dispatch);
  }
  return;
}
default: {
  Uploader uploader = (Uploader) this.context;
  int attempt = this.index;
  EventPayload payload = (EventPayload) this.payload;
  Scheduler scheduler = uploader.scheduler;
  try {
    EventStore eventStore = uploader.eventStore;
    Objects.requireNonNull(eventStore);
    // Runs the event store cleanup under the scheduler lock before the network is checked.
    SwitchCallback cleanup = new SwitchCallback(8, eventStore);
    ((SchedulerQueue)scheduler).runLocked(cleanup);
    NetworkInfo service = ((ConnectivityManager)uploader.context.getSystemService("connectivity")).getActiveNetworkInfo();
    // On a connected network the upload runs right away. Otherwise a retry with the same attempt
    // number is queued under the lock.
    if (service != null && service.isConnected()) {
      uploader.uploadNow(payload, attempt);
      return;
    }
    ShareLinkCallback retry = new ShareLinkCallback(uploader, payload, attempt, 4);
    ((SchedulerQueue)scheduler).runLocked(retry);
    } catch (SyncException e) {
      // A sync failure reschedules the event with the attempt number raised by one.
      uploader.retryScheduler.schedule(payload, attempt + 1, false);
    } finally {
      ((Runnable)this.extra).run();
    }
    return;
}
    }
  }

}
