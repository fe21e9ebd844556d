/*
 * Dispatches main-screen menu and button actions for MainActivity. The constructor records the
 * activity and an action code, and run() switches on that code. Most branches open a named tab,
 * and some first call clearPreview() or reset a draft field. Others show a confirmation or admin
 * dialog, toggle the theme, open system settings or send a test notification. Several codes lead
 * to the same result (11 and 21, 6 and 22), and any code that has no case of its own opens the
 * live tab.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverio.app.MainActivity;
import com.draverio.app.WeTalkMessagingService;

public final class MainMenuRunnable implements Runnable {
    /**
     * Branch selector. Values 0 to 28 have their own case, and any other value opens the live tab.
     */
    public final int action;
    public final MainActivity activity;

    public MainMenuRunnable(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                // localize receives the Arabic, English and French strings in that order. Only the
                // positive button carries an action, DialogClickListener4 with code 0; the
                // negative button just closes the dialog.
                new AlertDialog.Builder(mainActivity).setMessage(mainActivity.localize("تسجيل الخروج من التطبيق؟", "Sign out of this app?", "Se déconnecter de cette application ?")).setPositiveButton(mainActivity.localize("خروج", "Sign out", "Se déconnecter"), new LanguagePickListener(mainActivity, 0)).setNegativeButton(mainActivity.localize("إلغاء", "Cancel", "Annuler"), (DialogInterface.OnClickListener) null).show();
                return;
            case 1:
                this.activity.openTab("feed");
                return;
            case 2:
                MainActivity composerActivity = this.activity;
                String userId = composerActivity.currentUserId;
                // Reads currentUserId at the moment the action runs. It passes that id in a
                // ResponseTask, together with a PushRefreshHandler, to uploadMedia.
                composerActivity.uploadMedia(new PushRefreshHandler(composerActivity, 1), new ResponseTask(0, composerActivity, userId));
                return;
            case 3:
                this.activity.openTab("games");
                return;
            case 4:
                this.activity.openTab("news");
                return;
            case 5:
                this.activity.openTab("settings");
                return;
            case 6:
                this.activity.openTab("admin");
                return;
            case 7:
                this.activity.refreshFeed();
                return;
            case 8:
                this.activity.refreshScreen();
                return;
            case 9:
                MainActivity reactionHost = this.activity;
                reactionHost.showToast(reactionHost.localize("تم التفاعل", "Reaction sent", "Réaction envoyée"));
                return;
            case 10:
                MainActivity replyHost = this.activity;
                replyHost.showToast(replyHost.localize("تم إرسال الرد", "Reply sent", "Réponse envoyée"));
                return;
            case 11:
                MainActivity profileHost = this.activity;
                profileHost.showEditProfileDialog(profileHost.findProfile(profileHost.currentUserId));
                return;
            case 12:
                MainActivity settingsHost = this.activity;
                // Clears draftBody2 before opening settings, unlike case 5, which opens settings
                // and leaves the draft untouched.
                settingsHost.draftBody2 = "";
                settingsHost.openTab("settings");
                return;
            case 13:
                this.activity.openTab("hub");
                return;
            case 14:
                MainActivity themeHost = this.activity;
                // Flips darkMode and persists it under the key "dark" with apply(). It then
                // applies the theme, rebuilds the screen and refreshes it, in that order.
                themeHost.darkMode = !themeHost.darkMode;
                themeHost.getPreferences(0).edit().putBoolean("dark", themeHost.darkMode).apply();
                themeHost.applyTheme();
                themeHost.buildScreen();
                themeHost.refreshScreen();
                return;
            case 15:
                this.activity.openNotificationSettings(false);
                return;
            case 16:
                this.activity.openNotificationSettings(true);
                return;
            case 17:
                MainActivity settingsActivity = this.activity;
                try {
                    // Opens the system page for this package's full-screen-intent setting. If no
                    // activity handles that action, it falls back to the regular notification
                    // settings.
                    settingsActivity.startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + settingsActivity.getPackageName())));
                } catch (ActivityNotFoundException ignored) {
                    settingsActivity.openNotificationSettings(false);
                }
                return;
            case 18:
                MainActivity testHost = this.activity;
                testHost.getClass();
                // Posts a local test notification through the messaging service, using a fixed
                // title, text, link and tag.
                WeTalkMessagingService.showNotification(testHost, "Community", "اختبار رنة التنبيه — تم تفعيل قناة إشعارات التطبيق", "https://community.example/?view=notifications", false, "local-test");
                return;
            case 19:
                MainActivity adminHost = this.activity;
                LinearLayout newPaddedLayout = adminHost.newPaddedLayout();
                EditText titleField = adminHost.addTextField(newPaddedLayout, adminHost.localize("عنوان التنبيه", "Notification title", "Titre de la notification"), "", false);
                EditText bodyField = adminHost.addTextField(newPaddedLayout, adminHost.localize("نص التنبيه", "Notification text", "Texte de la notification"), "", true);
                Spinner spinner = new Spinner(adminHost);
                // Six recipient labels. The spinner position follows this order, from 0 for all
                // members through 5 for group members.
                String[] targetLabels = {adminHost.localize("كل الأعضاء", "All members", "Tous les membres"), adminHost.localize("مستخدم محدد", "One member", "Un membre"), adminHost.localize("كل الصفحات ومتابعيها", "All pages and followers", "Toutes les pages et abonnés"), adminHost.localize("متابعو صفحة", "Page followers", "Abonnés d’une page"), adminHost.localize("كل المجموعات وأعضائها", "All groups and members", "Tous les groupes et membres"), adminHost.localize("أعضاء مجموعة", "Group members", "Membres d’un groupe")};
                spinner.setAdapter(new SwitchableSpinnerAdapter(adminHost, adminHost, targetLabels, 0));
                newPaddedLayout.addView(spinner);
                // A one-element array, so the listener and the tasks created below share and
                // update the same chosen recipient.
                String[] selectedTarget = {""};
                TextView targetLabel = adminHost.createTextView("", 12, adminHost.accentColor);
                newPaddedLayout.addView(targetLabel);
                // Every spinner selection change goes through ClearOnSelectListener, which holds
                // the shared selection and its label.
                spinner.setOnItemSelectedListener(new ClearOnSelectListener(selectedTarget, targetLabel));
                newPaddedLayout.addView(adminHost.createButton(new UiTask2(adminHost, spinner, selectedTarget, targetLabel, 4), adminHost.localize("اختيار المستلمين", "Choose recipients", "Choisir les destinataires"), false));
                // The dialog is created before the preview button so that PreviewOrSaveTask can be
                // given it. It is shown only after all views have been added.
                AlertDialog dialog = new AlertDialog.Builder(adminHost).setTitle(adminHost.localize("تنبيه إداري", "Admin announcement", "Notification administrative")).setView(adminHost.wrapInScrollView(newPaddedLayout)).setNegativeButton(adminHost.localize("إغلاق", "Close", "Fermer"), (DialogInterface.OnClickListener) null).create();
                newPaddedLayout.addView(adminHost.createButton(new PreviewOrSaveTask(adminHost, spinner, selectedTarget, titleField, bodyField, dialog), adminHost.localize("معاينة قبل الإرسال", "Preview recipients", "Prévisualiser"), true));
                dialog.show();
                // Theming the decor view happens after show(), once the dialog's window has its
                // view hierarchy.
                adminHost.themeDialogView(dialog.getWindow().getDecorView());
                return;
            case 20:
                this.activity.openTab("spaces");
                return;
            case 21:
                MainActivity editProfileHost = this.activity;
                editProfileHost.showEditProfileDialog(editProfileHost.findProfile(editProfileHost.currentUserId));
                return;
            case 22:
                this.activity.openTab("admin");
                return;
            case 23:
                this.activity.openTab("messages");
                return;
            case 24:
                // Cases 24 to 26 call clearPreview() before switching tabs, unlike the plain tab
                // cases.
                this.activity.clearPreview();
                this.activity.openTab("groups");
                return;
            case 25:
                this.activity.clearPreview();
                this.activity.openTab("admin");
                return;
            case 26:
                this.activity.clearPreview();
                this.activity.openTab("settings");
                return;
            case 27:
                this.activity.openTab("notices");
                return;
            case 28:
                this.activity.pickFile("all");
                return;
            default:
                this.activity.openTab("live");
                return;
        }
    }
}
