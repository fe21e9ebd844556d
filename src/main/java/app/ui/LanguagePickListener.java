/*
 * Handles item clicks for several of MainActivity's dialogs, and the action code given at
 * construction picks the behaviour. Only the language and filter actions read which. The other
 * actions do the same thing whatever item was tapped: upload media, remove a friend, copy a
 * support text to the clipboard, or stop a recording with true or false.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import app.menu.AppUtils;

import com.draverio.app.MainActivity;

public final class LanguagePickListener implements DialogInterface.OnClickListener {
  public final MainActivity activity; public final int action;
  public LanguagePickListener(MainActivity activity, int action) { this.action = action; this.activity = activity; }
  @Override public final void onClick(DialogInterface dialog, int which) { 
    switch (action) { 
      case 0: {
        MainActivity activity = this.activity;
        activity.uploadMedia(new PushRefreshHandler(activity, 3), new PushRefreshHandler(activity, 4));
        break;
      } 
      case 1: {
        MainActivity activity = this.activity;
        // Sends a friend-removal request for the profile held in activity.profileId.
        activity.performAction(MainActivity.jsonOf(new Object[]{"op", "friend", "id", activity.profileId, "action", "remove"}), new MainActivityTask2(activity, 29));
        break;
      } 
      case 2: {
        MainActivity activity = this.activity;
        // which indexes this array, so the dialog must list exactly these three languages in this
        // order; for example, tapping item 1 stores "en".
        String[] codes = {"ar", "en", "fr"};
        activity.languageCode = codes[which];
        // The choice is saved both in the activity's private preferences under "language" and
        // through AppUtils.saveLanguage. After that the screen is rebuilt and then refreshed, in
        // that order.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("language", activity.languageCode).apply();
        AppUtils.saveLanguage(activity, activity.languageCode);
        activity.buildScreen();
        activity.refreshScreen();
        break;
      } 
      case 3: {
        MainActivity activity = this.activity;
        String[] codes = {"ar", "en", "fr"};
        activity.languageCode = codes[which];
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString("language", activity.languageCode).apply();
        AppUtils.saveLanguage(activity, activity.languageCode);
        activity.buildScreen();
        activity.refreshScreen();
        break;
      } 
      case 4: {
        MainActivity activity = this.activity;
        // Item 4 opens the "socialExtras" tab instead of filtering. Items 0 to 3 set filterMode
        // (item 2 gives "sent") and then refresh the screen.
        if(which == 4) activity.openTab("socialExtras"); else {String[] filters = {"all", "requests", "sent", "friends"}; activity.filterMode = filters[which]; activity.refreshScreen();}
        break;
      } 
      case 5: {
        Context context = this.activity;
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("App support", "support@mail.example"));
        break;
      } 
      case 6: {
        MainActivity activity = this.activity;
        activity.stopRecording(true);
        break;
      } 
      default: {
        MainActivity activity = this.activity;
        activity.stopRecording(false);
      }
    } } 
}
