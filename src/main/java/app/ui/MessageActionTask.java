/*
 * Runs one of three message actions chosen by mode, and each mode reuses the same fields for
 * different values. Mode 0 asks for confirmation before saving an advert, mode 1 sends the advert
 * to the admin endpoint, and mode 2 applies a moderation result (hide, unhide, unsend, edit) to
 * the open conversation. The mode 0 and mode 1 constructors take the same types in a different
 * order. Mode 0 builds the mode 1 task as the confirmation's action, which fixes the order in
 * which the two run. After mode 2 re-renders, it refetches the affected message for every op
 * except hide.
 */
package app.ui;

import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

import java.util.AbstractMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageActionTask implements Runnable {
  public final int mode;
  public final MainActivity activity;
  public final Object first;
  public final JSONObject message;
  public final Object second;
  public final Object third;
  public final Object fourth;
  public final Object values;
  public final Object onDone;

  /**
   * Mode 0 constructor: imageUrl is stored in values and activeInput in onDone.
   */
  public MessageActionTask(MainActivity activity, EditText titleInput, JSONObject message, EditText bodyInput,
      EditText linkInput, EditText labelInput, String[] imageUrl, CheckBox activeInput) {
    this.mode = 0;
    this.activity = activity;
    this.first = titleInput;
    this.message = message;
    this.second = bodyInput;
    this.third = linkInput;
    this.fourth = labelInput;
    this.values = imageUrl;
    this.onDone = activeInput;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // The confirmation shows the title text. The nested task lists its arguments in a
        // different order so that the mode 1 constructor is chosen.
        activity.confirmAction(
            activity.localize(
                "حفظ الإعلان", "Save advert", "Enregistrer l’annonce"),
            ((EditText) first).getText().toString(),
            new MessageActionTask(
                activity,
                message,
                (EditText) first,
                (EditText) second,
                (EditText) third,
                (EditText) fourth,
                (String[]) values,
                (CheckBox) onDone));
        break;
      case 1:
        // Inputs are read at send time, so edits made while the confirmation was open are
        // included. image comes from the first slot of the shared array, and starts, ends and
        // priority are copied from the original message.
        activity.sendRequest(
            "/api/admin",
            MainActivity.jsonOf(new Object[] {
                "op",
                "saveAdvert",
                "id",
                message.optString("id"),
                "title",
                ((EditText) first)
                    .getText()
                    .toString(),
                "body",
                ((EditText) second)
                    .getText()
                    .toString(),
                "url",
                ((EditText) third)
                    .getText()
                    .toString(),
                "label",
                ((EditText) fourth)
                    .getText()
                    .toString(),
                "image",
                ((String[]) values)[0],
                "active",
                ((CheckBox) onDone).isChecked(),
                "starts",
                message.optLong("starts"),
                "ends",
                message.optLong("ends"),
                "priority",
                message.optInt("priority")}),
            new MainMenuRunnable(activity, 8));
        break;
      default:
        {
          MainActivity self = activity;
          String loadedForId = (String) first;
          String loadedForPeer = (String) second;
          String op = (String) third;
          String messageId = (String) fourth;
          JSONObject applied = message;
          JSONObject patch = (JSONObject) values;
          Runnable finish = (Runnable) onDone;
          AbstractMap messagesUi = self.commentsByThread;
          // Drops the result if the user changed account, left the thread view or opened another
          // peer since the action began.
          boolean sameConversation =
              loadedForId.equals(self.currentUserId)
                  && self.currentTab.equals("thread")
                  && loadedForPeer.equals(self.peerId);
          if (!sameConversation) {
            break;
          }
          // Failures from JSONObject.put are swallowed, and rendering below still runs.
          try {
            if (op.equals("hide")) {
              messagesUi.remove(messageId);
              self.showMessageRemoved(applied);
            } else if (op.equals("unhide")) {
              messagesUi.put(messageId, applied);
              if (self.footerContainer != null) {
                self.footerContainer.removeAllViews();
              }
            } else if (op.equals("unsend")) {
              // Unsend keeps the entry but blanks its content and reactions and marks it deleted.
              // It also clears currentProfile when that points at the same message.
              applied.put("deleted", 1).put("body", "").put("media", "").put(
                      "media_type", "")
                  .put("reactions", new JSONArray());
              messagesUi.put(messageId, applied);
              if (self.currentProfile != null
                  && messageId.equals(self.currentProfile.optString("id"))) {
                self.currentProfile = null;
              }
            } else if (op.equals("edit")) {
              applied.put("body", patch.optString("body")).put("edited", true);
              messagesUi.put(messageId, applied);
            }
          } catch (Exception ignored) {
          }
          // Renders without following the bottom and without prepend, then runs the optional
          // callback.
          self.renderMessages(false, false);
          self.updateComposerState();
          if (finish != null) {
            finish.run();
          }
          // For every op except hide, the server copy of the message is fetched using the current
          // peer, search query and media flag. For example, peer "a b", message "7" and query "x"
          // give /api/community?op=messages&peer=a%20b&message=7&q=x.
          if (!op.equals("hide")) {
            String peerId = self.peerId;
            String query = self.searchQuery;
            boolean mediaGallery = self.forceRefresh;
            // threadGeneration is captured now and handed to the callback together with the message
            // and peer ids.
            int scope = self.threadGeneration;
            String url = "/api/community?op=messages&peer=" + Uri.encode(peerId)
                + "&message=" + Uri.encode(messageId);
            if (!query.isEmpty()) {
              url += "&q=" + Uri.encode(query);
            }
            if (mediaGallery) {
              url = TextUtil.concat(url, "&media=1");
            }
            self.uploadMedia(
                new ResponseTask(
                    9, self, url),
                new ScopedCallback(
                    scope,
                    2,
                    self,
                    messageId,
                    peerId));
          }
          break;
      }
    }
  }

  /**
   * Mode 2 constructor: applied is the message object to put back in the map, and patch carries
   * the new body for an edit.
   */
  public MessageActionTask(
      MainActivity activity,
      String forUserId,
      String forPeerId,
      String op,
      String messageId,
      JSONObject applied,
      JSONObject patch,
      Runnable finish) {
    this.mode = 2;
    this.activity = activity;
    this.first = forUserId;
    this.second = forPeerId;
    this.third = op;
    this.fourth = messageId;
    this.message = applied;
    this.values = patch;
    this.onDone = finish;
  }

  /**
   * Mode 1 constructor, reached from the mode 0 task once the action is confirmed.
   */
  public MessageActionTask(MainActivity activity, JSONObject message, EditText titleInput, EditText bodyInput,
      EditText linkInput, EditText labelInput, String[] imageUrl, CheckBox activeInput) {
    this.mode = 1;
    this.activity = activity;
    this.message = message;
    this.first = titleInput;
    this.second = bodyInput;
    this.third = linkInput;
    this.fourth = labelInput;
    this.values = imageUrl;
    this.onDone = activeInput;
  }
}
