/*
 * Handles the notifications popup menu by item id. Id 0 marks everything read, and id 1 either
 * reloads an embedded panel or toggles an inline preferences box. Any other id runs the panel's
 * phoneStatusAction. The preferences box is rebuilt from the current user's preferences each time
 * it opens, with two checkboxes sharing one ClickActionListener. Every branch returns true, so the
 * menu click is always consumed.
 */
package app.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class NotificationMenuListener implements PopupMenu.OnMenuItemClickListener {
  public final NotificationsPanel host;
  public NotificationMenuListener(NotificationsPanel host) {
    this.host = host;
  }
  @Override
  public final boolean onMenuItemClick(MenuItem item) {
      if(item.getItemId() == 0) {
        this.host.sendNotificationAction("readAll", "");
        return true;
    } else if(item.getItemId() == 1) {
      // In embedded mode, item 1 cancels pending work, closes, then retries, in that order,
      // instead of showing preferences.
      if (host.embedded) {
                              host.cancelPending();
                              host.closeAction.run();
                              host.retryAction.run();
                              return true;
                            }
      WeTalkHelper helper = this.host.host;
      // Visibility 0 is VISIBLE and 8 is GONE, so tapping again hides an open box instead of
      // rebuilding it.
      if (host.hiddenLayout.getVisibility() == 0) {
                            host.hiddenLayout.setVisibility(View.GONE);
                            return true;
                          }
                    // Old children are removed first so that reopening does not stack a second set
                    // of checkboxes.
                    host.hiddenLayout.removeAllViews();
                    host.hiddenLayout.setVisibility(View.VISIBLE);
                    host.hiddenLayout.setPadding(host.dp(10), host.dp(7), host.dp(10), host.dp(9));
                    host.hiddenLayout.setBackground(host.roundedBackground(host.accentColor, 10));
                    host.hiddenLayout.addView(host.createText(
                      host.localize("ما الذي تحب أن يصلك؟", "What would you like to receive?", "Que souhaitez-vous recevoir ?"),
                      12, host.textColor));
                    MainActivity activity = (MainActivity)helper.target;
                    MainActivity context = (MainActivity)helper.target;
                    JSONObject preferences = activity.currentUser.optJSONObject("preferences"); 
                    // Without a preferences object, both options fall back to the defaults below.
                    if(preferences == null) {
                      preferences = new JSONObject();
                    }
                    CheckBox firstCheckBox = new CheckBox(context);
                    CheckBox secondCheckBox = new CheckBox(context);
                    firstCheckBox.setText(host.localize("الرسائل الجديدة", "New messages", "Nouveaux messages"));
                    secondCheckBox.setText(host.localize(
                      "التفاعلات وطلبات الصداقة", "Interactions and friend requests", "Interactions et demandes d’amitié")); 
                    // Missing keys count as enabled, so both boxes start checked for a user with
                    // no saved preferences.
                    firstCheckBox.setChecked(preferences.optBoolean("messages", true));
                    secondCheckBox.setChecked(preferences.optBoolean("interactions", true));
                    CheckBox[] checkBoxes = new CheckBox[]{firstCheckBox, secondCheckBox};
                    int index = 0;
                    while(index < 2) {
                        TextView view = checkBoxes[index];
                        view.setTypeface(host.typeface);
                        view.setTextSize(11.0f);
                        view.setTextColor(host.textColor);
                        host.hiddenLayout.addView(view);
                        index++;
                    }
                    // One listener with mode 6 receives both checkboxes, so a click on either can
                    // read both states.
                    ClickActionListener listener = new ClickActionListener(host, firstCheckBox, secondCheckBox, 6);
                    firstCheckBox.setOnClickListener(listener);
                    secondCheckBox.setOnClickListener(listener);
            return true;
      } else {
        host.phoneStatusAction.run();
        return true;
            }
      }
}
