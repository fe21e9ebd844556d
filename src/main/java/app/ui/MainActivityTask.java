/*
 * Runs one MainActivity action chosen by kind; most kinds are one-line navigation, paging, dialog
 * or state resets. Kind 27 offers the full-screen-intent settings screen once, remembered in
 * shared preferences. Kind 9 replaces the open chat with a floating bubble that has the peer's
 * avatar, an unread badge and a close button. Any kind outside 0 to 28 falls to the default and
 * opens the edit dialog with null.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.menu.AppUtils;
import app.ui.util.ActivityUtils;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.R;

import org.json.JSONObject;

public final class MainActivityTask
  implements Runnable
{
  public final int kind;
  public final MainActivity activity;

  public MainActivityTask(MainActivity mainActivity, int kind)
  {
    this.kind = kind;
    this.activity = mainActivity;
  }

  @Override
  public final void run()
  {
    switch (this.kind)
    {
    case 28:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.updateVisibleImages();
      return;
    }
    case 27:
    {
      MainActivity mainActivity = this.activity;
      // An empty currentUserId counts as signed out.
      boolean signedOut = mainActivity.currentUserId.isEmpty();
      boolean hasMore = mainActivity.hasMore;
      boolean inCall = NativeCallActivity.activeCall;
      boolean fullScreenAllowed = ActivityUtils.canUseFullScreenIntent(mainActivity);
      // Offers the full-screen call permission screen once, on Android 14 and later
      if ((Build.VERSION.SDK_INT >= 34) && (!signedOut) && (hasMore) && (!inCall) && (!mainActivity.isFinishing()) && (!mainActivity.isDestroyed())) 
      {
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("native-push", 0);
        // The offered flag is written before the permission check, so the offer counts as done
        // even when access was already granted, and it never runs again.
        if (!sharedPreferences.getBoolean("fullScreenSetupOffered", false))
        {
          sharedPreferences.edit().putBoolean("fullScreenSetupOffered", true).apply();
          if (!fullScreenAllowed)
          {
            Toast.makeText(mainActivity, AppUtils.localize(AppUtils.resolveLanguage(mainActivity, null), "لإظهار المكالمات عند قفل الهاتف، فعّل السماح في الصفحة التالية.", "To show calls while the phone is locked, allow access on the next screen."), Toast.LENGTH_LONG).show();
            try
            {
              // Opens the system page for this package. Devices without that screen throw
              // ActivityNotFoundException, which is recorded as fullScreenSetupUnavailable.
              mainActivity.startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + mainActivity.getPackageName())));
            }
            catch (ActivityNotFoundException exception)
            {
              sharedPreferences.edit().putBoolean("fullScreenSetupUnavailable", true).apply();
            }
          }
        }
      }
      return;
    }
    case 26:
    {
      MainActivity mainActivity = this.activity;
      // Each run adds 30 to the page size, so 30 becomes 60, and the screen is rebuilt.
      mainActivity.pageSize = (30 + mainActivity.pageSize);
      mainActivity.refreshScreen();
      return;
    }
    case 25:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.showCollectionDialog(null);
      return;
    }
    case 24:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.trackImpressions();
      return;
    }
    case 23:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.startLiveCall("");
      return;
    }
    case 22:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.showToast(mainActivity.localize("تم إرسال البلاغ", "Report submitted", "Signalement envoyé"));
      return;
    }
    case 21:
    {
      MainActivity mainActivity = this.activity;
      // Starts a new session generation before loading the user space.
      mainActivity.sessionGeneration = (1 + mainActivity.sessionGeneration);
      mainActivity.loadUserSpace();
      return;
    }
    case 20:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("pageManage");
      return;
    }
    case 19:
      // Only clears the loading flag, while kind 18 also refreshes the composer state.
      this.activity.loading = false;
      return;
    case 18:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.loading = false;
      mainActivity.updateComposerState();
      return;
    }
    case 17:
    {
      MainActivity mainActivity = this.activity;
      // Moves the admin list forward by 50. Kind 16 steps back by 50 and clamps at 0, so 30 goes
      // to 0 rather than -20.
      mainActivity.adminOffset = (50 + mainActivity.adminOffset);
      mainActivity.refreshScreen();
      return;
    }
    case 16:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.adminOffset = Math.max(0, -50 + mainActivity.adminOffset);
      mainActivity.refreshScreen();
      return;
    }
    case 15:
    {
      MainActivity mainActivity = this.activity;
      // -1 clears the selection, and the search query is cleared with it.
      mainActivity.selectedIndex2 = -1;
      mainActivity.searchQuery2 = "";
      mainActivity.refreshScreen();
      return;
    }
    case 14:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("profile");
      return;
    }
    case 13:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("groupManage");
      return;
    }
    case 12:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("pageManage");
      return;
    }
    case 11:
      this.activity.bottomSheet.dismiss();
      return;
    case 10:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab(mainActivity.initialFeed);
      return;
    }
    case 9:
    {
      MainActivity mainActivity = this.activity;
      // Builds the bubble only when the overlay exists and contentFrame3 is still empty, so
      // repeated runs never stack bubbles.
      if ((mainActivity.overlayFrame2 != null) && (mainActivity.contentFrame3 == null))
      {
        mainActivity.prepareChatBubble();
        // The room view is hidden while the bubble is shown.
        mainActivity.currentRoom.setVisibility(View.GONE);
        FrameLayout bubble = new FrameLayout(mainActivity);
        bubble.setTag("web-minimized-chat");
        bubble.setClipChildren(false);
        bubble.setClipToPadding(false);
        FrameLayout avatarFrame = new FrameLayout(mainActivity);
        GradientDrawable strokeDrawable = mainActivity.roundedBackground(mainActivity.accentColor, 27);
        strokeDrawable.setStroke(mainActivity.dp(3.0F), -1785978);
        avatarFrame.setBackground(strokeDrawable);
        avatarFrame.setPadding(mainActivity.dp(3.0F), mainActivity.dp(3.0F), mainActivity.dp(3.0F), mainActivity.dp(3.0F));
        View avatar = mainActivity.createAvatar(mainActivity.findProfile(mainActivity.peerId), 48);
        avatarFrame.addView(avatar, new FrameLayout.LayoutParams(-1, -1));
        avatarFrame.setContentDescription(mainActivity.localize("فتح محادثة ", "Open chat with ", "Ouvrir la discussion avec ") + mainActivity.findProfile(mainActivity.peerId).optString("name"));
        avatarFrame.setTag("web-chat-restore");
        // Tapping the avatar runs MainMenuClickListener kind 13.
        avatarFrame.setOnClickListener(new MainMenuClickListener(mainActivity, 13));
        // The 54dp frame holds the 48dp avatar plus 3dp of padding on each side.
        bubble.addView(avatarFrame, new FrameLayout.LayoutParams(mainActivity.dp(54.0F), mainActivity.dp(54.0F), 85));
        int unreadCount = 0;
        boolean foundConversation = false;
        // The conversation summary's unread count for this peer is used first, and the first
        // matching entry wins.
        if (mainActivity.cachedEntities != null)
        {
          for (int i = 0; i < mainActivity.cachedEntities.length(); i++)
          {
            JSONObject conversation = mainActivity.cachedEntities.optJSONObject(i);
            if ((conversation != null) && (mainActivity.peerId.equals(conversation.optString("peer"))))
            {
              unreadCount = conversation.optInt("unread");
              foundConversation = true;
              break;
            }
          }
        }
        // Without a conversation summary, count the peer's unseen messages
        if (!foundConversation)
        {
          for (int k = 0; k < mainActivity.getArray("messages").length(); k++)
          {
            JSONObject messageEntry = mainActivity.getArray("messages").optJSONObject(k);
            // Counts messages from the peer to the current user whose seen field is 0.
            if ((messageEntry != null) && (mainActivity.peerId.equals(messageEntry.optString("sender"))) && (mainActivity.currentUserId.equals(messageEntry.optString("recipient"))) && (messageEntry.optInt("seen") == 0))
              unreadCount++;
          }
        }
        if (unreadCount > 0)
        {
          // The badge text is capped at 99, so 150 unread shows as 99.
          View badge = mainActivity.centeredText(String.valueOf(Math.min(99, unreadCount)), 10, -1);
          badge.setTag("web-chat-unread");
          badge.setBackground(mainActivity.roundedBackground(-4710075, 10));
          bubble.addView(badge, new FrameLayout.LayoutParams(mainActivity.dp(20.0F), mainActivity.dp(20.0F), 53));
        }
        // The close button runs kind 10, which opens initialFeed.
        View closeButton = mainActivity.createIconButton3(mainActivity.localize("إغلاق فقاعة المحادثة", "Close chat bubble", "Fermer la bulle"), R.drawable.wt_wm_close, mainActivity.accentColor, new MainActivityTask(mainActivity, 10));
        closeButton.setTag("web-chat-bubble-close");
        closeButton.setPadding(mainActivity.dp(3.0F), mainActivity.dp(3.0F), mainActivity.dp(3.0F), mainActivity.dp(3.0F));
        closeButton.setBackground(mainActivity.roundedBackground(-1, 10));
        bubble.addView(closeButton, new FrameLayout.LayoutParams(mainActivity.dp(20.0F), mainActivity.dp(20.0F), 51));
        // Stored so the guard above skips later runs while this bubble exists.
        mainActivity.contentFrame3 = bubble;
        mainActivity.overlayFrame2.setBackgroundColor(0);
        mainActivity.overlayFrame2.setClipToOutline(false);
        // The overlay loses its background color and outline clipping before the bubble fills it.
        mainActivity.overlayFrame2.addView(bubble, new FrameLayout.LayoutParams(-1, -1));
        mainActivity.updateOverlaySize();
      }
      return;
    }
    case 8:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("thread");
      return;
    }
    case 7:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.showLegalDialog("/privacy.html", mainActivity.localize("سياسة الخصوصية", "Privacy", "Confidentialité"));
      return;
    }
    case 6:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.showLegalDialog("/terms.html", mainActivity.localize("شروط الاستخدام", "Terms", "Conditions"));
      return;
    }
    case 5:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.showAdvertEditor(null);
      return;
    }
    case 4:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("polls");
      return;
    }
    case 3:
    {
      MainActivity mainActivity = this.activity;
      // Scrolls to the bottom: list height minus viewport height, floored at 0. For example, 1800
      // minus 600 scrolls to 1200, and a list that fits scrolls to 0.
      mainActivity.contentScroll.scrollTo(0, Math.max(0, mainActivity.messageList.getHeight() - mainActivity.contentScroll.getHeight()));
      return;
    }
    case 2:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.loadMessages(true, true);
      return;
    }
    case 1:
    {
      MainActivity mainActivity = this.activity;
      // With no stored session the auth form is shown; otherwise the poll creation dialog opens.
      if (((WeTalkHelper)mainActivity.apiClient.helper).loadSession() == null)
        mainActivity.showAuthForm(false);
      else
        mainActivity.showCreateDialog("poll");
      return;
    }
    case 0:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.openTab("socialExtras");
      return;
    }
    default:
    {
      MainActivity mainActivity = this.activity;
      mainActivity.showEditDialog(null);
      return;
    }
    }
  }
}
