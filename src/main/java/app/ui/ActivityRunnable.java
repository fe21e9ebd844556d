/*
 * Carries one deferred UI command against the main activity: the integer chosen at construction
 * selects the branch that run() takes, and the single string argument is usually an entity id
 * placed in a JSON request. Most branches build a request with MainActivity.jsonOf and hand it to
 * performAction, with a MainActivityTask2 of kind 29 as the completion callback. The other
 * branches set activity fields and then open a tab, refresh the screen, copy a link or show a
 * dialog. Instances are built elsewhere and run later, for example as the confirm callback that
 * AdminActionRunnable passes to confirmAction. The activity reference must therefore still be
 * usable when run() fires.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;

import com.draverio.app.MainActivity;

public final class ActivityRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 each have their own case, and any other value
     * falls through to the page-like toggle in default.
     */
    public final int action;
    public final MainActivity activity;
    /**
     * This is usually the target id. In case 0 it is a filter name, in case 10 an edge kind, in
     * case 12 a tab name and in case 13 a dialog kind.
     */
    public final String argument;

    public ActivityRunnable(int action, MainActivity activity, String argument) {
        this.action = action;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                MainActivity activity = this.activity;
                String argument = this.argument;
                // endReached is cleared and the new filter stored before refreshScreen, so the
                // redraw sees both. isSearchOpen becomes true only when the argument is exactly
                // unread. A null argument throws on equals.
                activity.endReached = false;
                activity.filterKind2 = argument;
                activity.isSearchOpen = argument.equals("unread");
                activity.refreshScreen();
                break;
            case 1:
                MainActivity activity2 = this.activity;
                String argument2 = this.argument;
                // Cases 1 and 2 differ only in the verb passed to updateGroupMember, approve or
                // reject. Case 22 uses the same call with remove.
                activity2.updateGroupMember(argument2, "approve");
                break;
            case 2:
                MainActivity activity3 = this.activity;
                String argument3 = this.argument;
                activity3.updateGroupMember(argument3, "reject");
                break;
            case 3:
                MainActivity activity4 = this.activity;
                // This friend op carries no action field. Case 4 sends the same op with action set
                // to reject, and that field is the only difference between the two requests.
                activity4.performAction(MainActivity.jsonOf("op", "friend", "id", this.argument), new MainActivityTask2(activity4, 29));
                break;
            case 4:
                MainActivity activity5 = this.activity;
                activity5.performAction(MainActivity.jsonOf("op", "friend", "id", this.argument, "action", "reject"), new MainActivityTask2(activity5, 29));
                break;
            case 5:
                MainActivity activity6 = this.activity;
                // Cases 5 to 7 send an edge op for the argument id, with the relation named by
                // kind: member, follow or rsvp.
                activity6.performAction(MainActivity.jsonOf("op", "edge", "kind", "member", "id", this.argument), new MainActivityTask2(activity6, 29));
                break;
            case 6:
                MainActivity activity7 = this.activity;
                activity7.performAction(MainActivity.jsonOf("op", "edge", "kind", "follow", "id", this.argument), new MainActivityTask2(activity7, 29));
                break;
            case 7:
                MainActivity activity8 = this.activity;
                activity8.performAction(MainActivity.jsonOf("op", "edge", "kind", "rsvp", "id", this.argument), new MainActivityTask2(activity8, 29));
                break;
            case 8:
                MainActivity activity9 = this.activity;
                String argument4 = this.argument;
                // findReaction is called twice. If it returns an empty string, like is sent.
                // Otherwise whatever it returned is sent back, so a result of love gives
                // sendReaction(id, "love").
                activity9.sendReaction(argument4, activity9.findReaction(argument4).isEmpty() ? "like" : activity9.findReaction(argument4));
                break;
            case 9:
                MainActivity activity10 = this.activity;
                String argument5 = this.argument;
                ((ClipboardManager) activity10.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("ChatApp", "https://chatapp.example/?post=" + Uri.encode(argument5)));
                // The post id in the copied link is URI-encoded, so characters such as spaces or
                // ampersands cannot break the query. localize receives the message in Arabic,
                // English and French.
                activity10.showToast(activity10.localize("تم نسخ رابط المنشور", "Post link copied", "Lien de publication copié"));
                break;
            case 10:
                MainActivity activity11 = this.activity;
                // The id and kind are swapped compared with cases 5 to 7. The id is the activity's
                // current spaceId, and the argument supplies the edge kind.
                activity11.performAction(MainActivity.jsonOf("op", "edge", "id", activity11.spaceId, "kind", this.argument), new MainActivityTask2(activity11, 29));
                break;
            case 11:
                MainActivity activity12 = this.activity;
                // peerId must be set before openTab, so the thread tab opens for this peer.
                activity12.peerId = this.argument;
                activity12.openTab("thread");
                break;
            case 12:
                MainActivity activity13 = this.activity;
                String argument6 = this.argument;
                // clearPreview runs before the switch, and the argument names the tab to open.
                activity13.clearPreview();
                activity13.openTab(argument6);
                break;
            case 13:
                MainActivity activity14 = this.activity;
                String argument7 = this.argument;
                activity14.showCreateDialog(argument7);
                break;
            case 14:
                MainActivity activity15 = this.activity;
                // Cases 14, 15 and 16 all send the same block request for the argument id.
                activity15.performAction(MainActivity.jsonOf("op", "block", "id", this.argument), new MainActivityTask2(activity15, 29));
                break;
            case 15:
                MainActivity activity16 = this.activity;
                activity16.performAction(MainActivity.jsonOf("op", "block", "id", this.argument), new MainActivityTask2(activity16, 29));
                break;
            case 16:
                MainActivity activity17 = this.activity;
                activity17.performAction(MainActivity.jsonOf("op", "block", "id", this.argument), new MainActivityTask2(activity17, 29));
                break;
            case 17:
                MainActivity activity18 = this.activity;
                // profileId is set before openTab, so the profile tab shows this user.
                activity18.profileId = this.argument;
                activity18.openTab("profile");
                break;
            case 18:
                MainActivity activity19 = this.activity;
                activity19.performAction(MainActivity.jsonOf("op", "edge", "kind", "saved", "id", this.argument), new MainActivityTask2(activity19, 29));
                break;
            case 19:
                MainActivity activity20 = this.activity;
                String argument8 = this.argument;
                // The delete request is not sent here. AdminActionRunnable kind 0, which sends the
                // delete op for this id, is handed to confirmAction along with the localized title
                // and message.
                activity20.confirmAction(activity20.localize("حذف المنشور", "Delete post", "Supprimer la publication"), activity20.localize("حذف هذا المنشور نهائيًا؟", "Permanently delete this post?", "Supprimer définitivement cette publication ?"), new AdminActionRunnable(0, activity20, argument8));
                break;
            case 20:
                MainActivity activity21 = this.activity;
                // Sends a feedPreference op of kind feed_hide for this id.
                activity21.performAction(MainActivity.jsonOf("op", "feedPreference", "kind", "feed_hide", "id", this.argument), new MainActivityTask2(activity21, 29));
                break;
            case 21:
                MainActivity activity22 = this.activity;
                String argument9 = this.argument;
                activity22.openEntity(argument9);
                break;
            case 22:
                MainActivity activity23 = this.activity;
                String argument10 = this.argument;
                activity23.updateGroupMember(argument10, "remove");
                break;
            case 23:
                MainActivity activity24 = this.activity;
                // Cases 23 and 24 send edge ops with kinds saved and interested. Case 23 carries
                // the same fields as case 18.
                activity24.performAction(MainActivity.jsonOf("op", "edge", "id", this.argument, "kind", "saved"), new MainActivityTask2(activity24, 29));
                break;
            case 24:
                MainActivity activity25 = this.activity;
                activity25.performAction(MainActivity.jsonOf("op", "edge", "id", this.argument, "kind", "interested"), new MainActivityTask2(activity25, 29));
                break;
            case 25:
                MainActivity activity26 = this.activity;
                String argument11 = this.argument;
                ((ClipboardManager) activity26.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("ChatApp", "https://chatapp.example/?event=" + Uri.encode(argument11)));
                activity26.showToast(activity26.localize("تم نسخ الرابط", "Link copied", "Lien copié"));
                break;
            case 26:
                MainActivity activity27 = this.activity;
                String argument12 = this.argument;
                // Opens the place dialog for the argument through a helper of kind 0 that wraps
                // the activity.
                MapUtils.showPlaceDialog(new WeTalkHelper(0, activity27), argument12);
                break;
            case 27:
                MainActivity activity28 = this.activity;
                String argument13 = this.argument;
                // The key is only removed from activeKeys. No refresh or request follows.
                activity28.activeKeys.remove(argument13);
                break;
            case 28:
                MainActivity activity29 = this.activity;
                activity29.performAction(MainActivity.jsonOf("op", "edge", "kind", "follow", "id", this.argument), new MainActivityTask2(activity29, 29));
                break;
            default:
                MainActivity activity30 = this.activity;
                // Toggles a page like. enabled is the negation of hasEdge for a page_like edge
                // from the current user to the id, so an already liked page sends false and an
                // unliked one sends true.
                activity30.performAction(MainActivity.jsonOf("op", "pageSocial", "id", this.argument, "kind", "like", "enabled", !activity30.hasEdge(activity30.currentUserId, this.argument, "page_like")), new MainActivityTask2(activity30, 29));
                break;
        }
    }
}
