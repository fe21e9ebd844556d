/*
 * Carries one deferred command, chosen by kind, with a single string value that is usually a user,
 * post or entity id. ActivityRunnable, for example, passes kind 0 to confirmAction. Branches
 * either send a request through performAction, sendRequest or confirmReport, open a follow-up
 * dialog, or change activity state and redraw. The admin request branches use MainMenuRunnable
 * kind 8 as their completion callback, while the delete branch uses MainActivityTask2 kind 29, as
 * ActivityRunnable does.
 */
package app.ui;

import android.app.AlertDialog;

import com.draverio.app.MainActivity;

public final class AdminActionRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String value;

    public AdminActionRunnable(int i, MainActivity mainActivity, String str) {
        this.kind = i;
        this.activity = mainActivity;
        this.value = str;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.performAction(MainActivity.jsonOf("op", "delete", "id", this.value), new MainActivityTask2(mainActivity, 29));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                String str = this.value;
                mainActivity2.loadMembers("storyPeople", str);
                return;
            case 2:
                MainActivity mainActivity3 = this.activity;
                String str2 = this.value;
                // The same role array is shown as the list and passed to DialogClickListener3, so
                // the tapped index can be looked up in it.
                String[] roles = {"member", "moderator", "admin"};
                new AlertDialog.Builder(mainActivity3).setTitle(mainActivity3.localize("صلاحية الحساب", "Account role", "Rôle du compte")).setItems(roles, new DialogClickListener3(mainActivity3, str2, roles, 4)).show();
                return;
            case 3:
                MainActivity mainActivity4 = this.activity;
                Object[] request = {"op", "removeMember", "id", this.value};
                // The prepared removeMember request is handed to confirmReport with a localized
                // title rather than sent here. Case 4 does the same for removeEntity.
                mainActivity4.confirmReport(mainActivity4.localize("حذف المستخدم", "Remove member", "Retirer le membre"), MainActivity.jsonOf(request), new MainMenuRunnable(mainActivity4, 8));
                return;
            case 4:
                MainActivity mainActivity5 = this.activity;
                Object[] request2 = {"op", "removeEntity", "id", this.value};
                mainActivity5.confirmReport(mainActivity5.localize("الحذف من المنصة", "Remove from platform", "Retirer de la plateforme"), MainActivity.jsonOf(request2), new MainMenuRunnable(mainActivity5, 8));
                return;
            case 5:
                MainActivity mainActivity6 = this.activity;
                String str3 = this.value;
                // spaceId and currentTab are set before refreshFeed, so the reload uses the chosen
                // space.
                mainActivity6.spaceId = str3;
                mainActivity6.currentTab = "space";
                mainActivity6.refreshFeed();
                return;
            case 6:
                MainActivity mainActivity7 = this.activity;
                String str4 = this.value;
                // The unblock confirmation shows the profile's name. ActivityRunnable kind 14 is
                // passed to confirmAction, and it sends the block op for the same id.
                mainActivity7.confirmAction(mainActivity7.localize("إلغاء الحظر", "Unblock", "Débloquer"), mainActivity7.findProfile(str4).optString("name"), new ActivityRunnable(14, mainActivity7, str4));
                return;
            case 7:
                MainActivity mainActivity8 = this.activity;
                String str5 = this.value;
                // The member search result goes to a CallOrEditConsumer of kind 2 that is bound to
                // this value.
                mainActivity8.showMemberSearch(new CallOrEditConsumer(mainActivity8, str5, 2));
                return;
            case 8:
                MainActivity mainActivity9 = this.activity;
                // restoreRemoved is posted straight to /api/admin without a confirmation step.
                mainActivity9.sendRequest("/api/admin", MainActivity.jsonOf("op", "restoreRemoved", "id", this.value), new MainMenuRunnable(mainActivity9, 8));
                return;
            case 9:
                MainActivity mainActivity10 = this.activity;
                String str6 = this.value;
                // Only the exact value poll opens the poll dialog. Any other value opens the post
                // composer in video mode.
                if (str6.equals("poll")) {
                    mainActivity10.showCreateDialog("poll");
                    return;
                } else {
                    mainActivity10.openComposer("post", "video");
                    return;
                }
            default:
                MainActivity mainActivity11 = this.activity;
                // The new filter is stored before refreshScreen, so the redraw applies it.
                mainActivity11.filter = this.value;
                mainActivity11.refreshScreen();
                return;
        }
    }
}
