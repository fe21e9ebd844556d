/*
 * Packs many of MainActivity's small actions into one Runnable chosen by the action number, so a
 * single class can be handed to buttons, dialogs and request callbacks. Some cases chain into
 * others by creating a new instance: case 0 passes 3 to confirmAction, and case 1 passes 4 as the
 * follow-up to its savedCollection removal. Most cases open a tab by name, send a request through
 * performAction or sendRequest, or reset fields and rebuild part of the screen.
 */
package app.ui;

import android.app.AlertDialog;

import com.draverio.app.MainActivity;

/** Runs one of the activity's deferred actions, chosen by {@code action}. */
public final class MainActivityAction implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                MainActivity activity = this.activity;
                // The refresh itself is not sent here; case 3, which posts the request, is handed
                // to confirmAction.
                activity.confirmAction(
                        activity.localize("تحديث الأخبار", "Refresh news", "Actualiser les actualités"),
                        activity.localize("جلب آخر الأخبار من المصادر المعتمدة؟",
                                "Fetch the latest news from configured sources?",
                                "Récupérer les dernières actualités ?"),
                        new MainActivityAction(activity, 3));
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                // apiToken serves as the id of the savedCollection entry to remove. Case 4 later
                // clears it and reloads the user space.
                activity.performAction(MainActivity.jsonOf("op", "savedCollection", "action", "remove",
                        "id", activity.apiToken), new MainActivityAction(activity, 4));
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                // Empties the footer container without rebuilding it.
                activity.footerContainer.removeAllViews();
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                // The news response is handed to MainMenuRunnable action 8.
                activity.sendRequest("/api/news", MainActivity.jsonOf("op", "refresh"),
                        new MainMenuRunnable(activity, 8));
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                activity.apiToken = "";
                activity.loadUserSpace();
                break;
            }
            case 5: {
                MainActivity activity = this.activity;
                activity.openTab("live");
                break;
            }
            case 6: {
                MainActivity activity = this.activity;
                // After clearSession, each session and draft field below is reset to empty, false
                // or 0 before refreshScreen, so the rebuilt screen starts from a blank state on
                // page 0.
                activity.clearSession();
                activity.minPrice = "";
                activity.maxPrice = "";
                activity.savedOnly = false;
                activity.discoveryQuery = "";
                activity.locationFilter = "";
                activity.fromDate = "";
                activity.toDate = "";
                activity.upcomingOnly = false;
                activity.myGroupsOnly = false;
                activity.nearbyRadius = 0;
                activity.cityFilter = "";
                activity.refreshScreen();
                break;
            }
            case 7: {
                MainActivity activity = this.activity;
                activity.openTab("advertAnalytics");
                break;
            }
            case 8: {
                MainActivity activity = this.activity;
                activity.showPageDialog(null);
                break;
            }
            case 9: {
                MainActivity activity = this.activity;
                // The tab name comes from apiBase rather than a fixed string.
                activity.openTab(activity.apiBase);
                break;
            }
            case 10: {
                MainActivity activity = this.activity;
                // peerId is set from profileId first, so it already holds the viewed profile when
                // the thread tab opens.
                activity.peerId = activity.profileId;
                activity.openTab("thread");
                break;
            }
            case 11: {
                MainActivity activity = this.activity;
                // If a friend edge already exists, the removal is confirmed in a dialog whose
                // Remove button runs DialogClickListener4 action 1, and Cancel has no listener so
                // it just dismisses. Otherwise a friend op for profileId is sent directly.
                if (activity.hasEdge(activity.currentUserId, activity.profileId, "friend")) {
                    new AlertDialog.Builder(activity)
                            .setMessage(activity.localize("إزالة الصداقة؟", "Remove this friendship?", "Supprimer cet ami ?"))
                            .setPositiveButton(activity.localize("إزالة", "Remove", "Supprimer"), new LanguagePickListener(activity, 1))
                            .setNegativeButton(activity.localize("إلغاء", "Cancel", "Annuler"), null)
                            .show();
                } else {
                    activity.performAction(
                            MainActivity.jsonOf("op", "friend", "id", activity.profileId),
                            new MainActivityTask2(activity, 29));
                }
                break;
            }
            case 12: {
                MainActivity activity = this.activity;
                // Same op as case 11 with action reject, sharing the MainActivityTask2 29
                // callback.
                activity.performAction(MainActivity.jsonOf("op", "friend", "id", activity.profileId,
                        "action", "reject"), new MainActivityTask2(activity, 29));
                break;
            }
            case 13: {
                MainActivity activity = this.activity;
                activity.openTab("socialExtras");
                break;
            }
            case 14: {
                MainActivity activity = this.activity;
                activity.openTab("feed");
                break;
            }
            case 15: {
                MainActivity activity = this.activity;
                activity.requestPushPermission();
                break;
            }
            case 16: {
                MainActivity activity = this.activity;
                NotificationsPanel panel = activity.noticesPanel;
                // unreadNotices takes the panel's unreadCount when noticesPanel exists and
                // otherwise keeps its value; the top bar is rebuilt in both cases.
                activity.unreadNotices = panel == null
                        ? activity.unreadNotices
                        : panel.unreadCount;
                activity.buildTopBar();
                break;
            }
            default:
                // Every action number without a case above lands here, negative numbers included.
                MainActivity.showNotificationStatus(this.activity);
                break;
        }
    }
}
