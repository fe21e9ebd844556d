/*
 * Runs one of several click actions chosen by kind, casting target and payload to whatever that
 * branch needs. Each listener binds one target and one payload when built, so it must be built
 * with the pairing its kind expects or the cast in onClick throws a ClassCastException. Some
 * branches change view state directly (text insertion, tab highlighting, expand and collapse, the
 * sound preference). Others hand off to a panel or activity method that sends a request or
 * navigates.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.Map;

import org.json.JSONObject;

public final class ViewClickAction
  implements View.OnClickListener
{
  /**
   * Read differently per kind: a JSONObject, String, ImageButton, Button or Map.Entry.
   */
  public final Object payload;
  /**
   * Kinds 0 to 9 have their own cases, and every other value falls to the GIF branch.
   */
  public final int kind;
  public final Object target;
  
  public ViewClickAction(Object target, Object payload, int kind)
  {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void onClick(View view)
  {
    switch (this.kind)
    {
    default:
      // Adds a GIF through the selector, but only if it is not dismissed and no GIF request is
      // already running.
      AudienceSelector selector = (AudienceSelector)this.target;
      String gifId = ((JSONObject)this.payload).optString("id");
      if ((!selector.dismissed) && (!selector.gifLoading))
      {
        // Set before refreshLabels so the labels show the loading state, and further taps are
        // ignored while the flag stays set.
        selector.gifLoading = true;
        selector.refreshLabels();
        selector.statusText.setText(selector.localize("جارٍ إضافة GIF…", "Adding GIF…", "Ajout du GIF…"));
        // Captured at send time and passed to the ResponseHandler along with the selector.
        int requestId = selector.requestId;
        ActivityHost host = selector.host;
        Object params[] = new Object[6];
        params[0] = "op";
        params[1] = "socialExtras";
        params[2] = "action";
        params[3] = "gif";
        params[4] = "id";
        params[5] = gifId;
        JSONObject body = new JSONObject();
        // params holds alternating keys and values
        for (int index = 0; index < 6; index = index + 2) 
        {
          try
          {
            body.put(String.valueOf(params[index]), params[(index + 1)]);
          }
          catch (Exception exception)
          {
            // JSONObject.put throws a checked exception, so it is wrapped unchecked because
            // onClick cannot declare it.
            throw new IllegalArgumentException(exception);
          }
        }
        // The body sent is {"op":"socialExtras","action":"gif","id":gifId}.
        host.dispatchEvent("/api/community", body, new ResponseHandler(selector, requestId, 0));
      }
      return;
    case 8:
      NotificationsPanel notificationsPanel = (NotificationsPanel)this.target;
      JSONObject notification = (JSONObject)this.payload;
      // While the panel is saving, tapping a notification does nothing.
      if (notificationsPanel.saving)
        return;
      Object readParams[] = new Object[4];
      readParams[0] = "op";
      readParams[1] = "read";
      readParams[2] = "id";
      String notificationId = notification.optString("id");
      readParams[3] = notificationId;
      // Sends op=read with this notification's id, and the SwitchTask gets the panel, the
      // notification and that id.
      notificationsPanel.submit("/api/notifications", NotificationsPanel.jsonOf(readParams), new BitmapPostTask(notificationsPanel, notification, notificationId, 28));
      return;
    case 9:
      NotificationsPanel menuPanel = (NotificationsPanel)this.target;
      ImageButton anchor = (ImageButton)this.payload;
      // The menu opens only for an active panel that is not saving.
      if ((!menuPanel.active) || (menuPanel.saving))
        return;
      PopupMenu popupMenu = new PopupMenu((MainActivity)menuPanel.host.target, anchor);
      // Item ids 0, 1 and 2 are what NotificationMenuListener gets to tell the three actions
      // apart.
      popupMenu.getMenu().add(0, 0, 0, menuPanel.localize("قراءة الكل", "Mark all as read", "Tout marquer comme lu"));
      popupMenu.getMenu().add(0, 1, 1, menuPanel.localize("مركز الإشعارات والتفضيلات", "Notification center and preferences", "Centre de notifications et préférences"));
      popupMenu.getMenu().add(0, 2, 2, menuPanel.localize("إعدادات إشعارات الهاتف", "Phone notification settings", "Réglages des notifications du téléphone"));
      popupMenu.setOnMenuItemClickListener(new NotificationMenuListener(menuPanel));
      popupMenu.show();
      return;
    case 7:
      MessagePreviewList previewList = (MessagePreviewList)this.target;
      String selectedFilter = (String)this.payload;
      if (previewList.isPanelActive()) 
      {
        previewList.filter = selectedFilter;
        String tabs[] = { "all", "unread" };
        for (int tabIndex = 0; tabIndex < 2; tabIndex = tabIndex + 1)
        {
          String tabName = tabs[tabIndex];
          // Tabs are found by the tag message-preview-tab- plus the name, so only the all and
          // unread tabs are restyled.
          TextView tabView = (TextView)previewList.searchBar.findViewWithTag("message-preview-tab-" + tabName);
          int background;
          int textColor;
          // The selected tab gets avatarColor behind primaryColor text, and the other gets a zero
          // color behind mutedColor text.
          if (tabName.equals(previewList.filter)) 
            background = previewList.avatarColor;
          else
            background = 0;
          tabView.setBackground(previewList.roundedBackground(background, 18));
          if (tabName.equals(previewList.filter)) 
            textColor = previewList.primaryColor;
          else
            textColor = previewList.mutedColor;
          tabView.setTextColor(textColor);
        }
        // Renders after the filter field is updated, so the list uses the new filter.
        previewList.render();
      }
      return;
    case 6:
      ((HubPanels)this.target).openGame((String)this.payload);
      return;
    case 5:
      HubPanels hubPanels = (HubPanels)this.target;
      JSONObject profile = (JSONObject)this.payload;
      hubPanels.host.navigate("profile", profile.optString("id"));
      return;
    case 4:
      CommentEditor commentsView = (CommentEditor)this.target;
      JSONObject comment = (JSONObject)this.payload;
      MainActivity commentActivity = commentsView.activity;
      if (commentsView.isActiveView()) 
      {
        // profileId is set before openTab so the profile tab opens on the comment's owner.
        commentActivity.profileId = comment.optString("owner");
        commentActivity.openTab("profile");
      }
      return;
    case 3:
      MainActivity imageActivity = (MainActivity)this.target;
      Map.Entry entry = (Map.Entry)this.payload;
      imageActivity.showImageDialog((String)entry.getKey(), (String)entry.getValue());
      return;
    case 2:
      EditText editText = (EditText)this.target;
      String insertion = (String)this.payload;
      // Offsets are clamped to zero because getSelectionStart and getSelectionEnd return -1 when
      // there is no selection.
      int selectionStart = Math.max(0, editText.getSelectionStart());
      int selectionEnd = Math.max(0, editText.getSelectionEnd());
      // Start and end are ordered first because a backward selection has start after end. For
      // example, start 7 and end 3 replaces 3 to 7, and equal offsets insert at the cursor.
      editText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), insertion);
      return;
    case 1:
      MainActivity soundActivity = (MainActivity)this.target;
      TextView soundToggle = (Button)this.payload;
      // The stored flag defaults to true, so the first tap turns sound off.
      boolean soundEnabled = soundActivity.getSharedPreferences("message-sound", 0).getBoolean("enabled", true);
      soundActivity.getSharedPreferences("message-sound", 0).edit().putBoolean("enabled", !soundEnabled).apply();
      String arabic;
      String english;
      String french;
      // soundEnabled holds the old value, so false means sound was just switched on.
      if (!soundEnabled)
      {
        arabic = "صوت الرسائل مفعّل";
        english = "Message sound on";
        french = "Son des messages activé";
      }
      else
      {
        arabic = "صوت الرسائل متوقف";
        english = "Message sound off";
        french = "Son des messages désactivé";
      }
      soundToggle.setText(soundActivity.localize(arabic, english, french));
      return;
    case 0:
      TextView textView = (TextView)this.target;
      JSONObject item = (JSONObject)this.payload;
      // Toggles between the collapsed title view and the expanded body view
      boolean expanded = textView.getMaxLines() > 2;
      textView.setMaxLines(expanded ? 2 : 8);
      // When collapsing and the title is empty, the body is shown in two lines instead.
      textView.setText(expanded && !item.optString("title").isEmpty() ? item.optString("title") : item.optString("body"));
      return;
    }
  }
}
