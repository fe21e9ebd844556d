/*
 * Handles taps for several unrelated controls through one listener. kind picks a case in onClick,
 * and first, second and third carry that case's objects, which are cast back on each click. The
 * cases save notification preferences, merge a profile into the current user, open a link, show
 * comment or notification menus, open a composer or run a gated action. Most cases first check
 * that their panel, view or account is still current and do nothing otherwise.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import app.menu.AppUtils;

import com.draverio.app.MainActivity;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * When the third argument's static type is String, this constructor wins over the next one. It
     * stores that string in second and the panel in third, the reverse of the generic order.
     */
    public ClickActionListener(Object main, Object panel, String profileId, int kind) {
        this.kind = kind;
        this.first = main;
        this.third = panel;
        this.second = profileId;
    }

    public ClickActionListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Link opener (kind 4). The account id is kept so the click can check that the same account is
     * still signed in.
     */
    public ClickActionListener(String accountId, ActivityHost main, String url) {
        this.kind = 4;
        this.second = accountId;
        this.first = main;
        this.third = url;
    }

    @Override
    public final void onClick(View v) {
        switch(kind) {
        case 6:{
        NotificationsPanel panel = (NotificationsPanel) first;
        Object[] a = new Object[]{
                "op",
                "preferences",
                "messages",
                ((CheckBox) second).isChecked(),
                "interactions",
                ((CheckBox) third).isChecked()
        };
        panel.submit(
                "/api/community",
                NotificationsPanel.jsonOf(a),
                new BitmapPostTask(panel, (CheckBox) second, (CheckBox) third, 27)
        );
        break;
    } case 5: {
        MessagePreviewList panel = (MessagePreviewList) first;
        JSONObject profile = (JSONObject) third;
        String profileId = (String) second;
        if (!panel.isPanelActive()) break;
        try {
            JSONObject user = ((MainActivity) panel.activityHolder.target).currentUser;
            JSONArray profiles = user.optJSONArray("profiles");
            // Creates the profiles array when the user has none, so the first profile still has a
            // place to go.
            if (profiles == null) {
                profiles = new JSONArray();
                user.put("profiles", profiles);
            }
            // Merge into the stored profile with this id, or append a copy if there is none.
            boolean updated = false;
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject existing = profiles.optJSONObject(i);
                if (existing == null || !profileId.equals(existing.optString("id"))) continue;
                // Every key of the incoming profile overwrites the stored value, and keys it lacks
                // stay as they are. When no entry has this id, a copy made through toString is
                // added with the id set, so later edits to profile do not reach it.
                Iterator<String> keys = profile.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    existing.put(key, profile.get(key));
                }
                updated = true;
                break;
            }
            if (!updated) {
                JSONObject created = new JSONObject(profile.toString());
                created.put("id", profileId);
                profiles.put(created);
            }
        } catch (Exception ignored) {}
        panel.reset();
        panel.dataSourceB.run();
        panel.themeProvider.accept(profileId);
        break;
    } case 4: {
        String url;
        ActivityHost main = (ActivityHost) this.first;
        String accountId = (String) this.second;
        url = (String) this.third;
        // A tap made after the account changed is ignored instead of opening the link under the
        // new account.
        if (!accountId.equals(main.getAccountId())) break;
        main.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        break;
    } case 3: {
        CommentEditor hub = (CommentEditor) first;
        JSONObject comment = (JSONObject) second;
        ImageButton anchor = (ImageButton) third;
        MainActivity activity = hub.activity;
        // No menu opens for an inactive view, for a comment with a pending id, or for a comment
        // flagged deleted or hidden.
        if (!hub.isActiveView() || hub.pendingIds.contains(comment.optString("id"))
                || CommentEditor.isFlagSet("deleted", comment) || CommentEditor.isFlagSet("hidden", comment)) break;
        // The owner gets edit/delete, other viewers hide/report.
        boolean own = hub.currentUserId.equals(comment.optString("owner"));
        PopupMenu menu = new PopupMenu(activity, anchor);
        // Item ids 0 and 1 mean different things for the owner and for other viewers, so
        // CommentMenuListener receives own to tell them apart.
        menu.getMenu().add(0, 0, 0, own
                ? activity.localize("تعديل التعليق", "Edit comment", "Modifier le commentaire")
                : activity.localize("إخفاء التعليق", "Hide comment", "Masquer le commentaire"));
        menu.getMenu().add(0, 1, 1, own
                ? activity.localize("حذف التعليق", "Delete comment", "Supprimer le commentaire")
                : activity.localize("الإبلاغ عن التعليق", "Report comment", "Signaler le commentaire"));
        menu.setOnMenuItemClickListener(new CommentMenuListener(hub, own, comment));
        menu.show();
        break;
    } case 2: {
        MainActivity mainThis = (MainActivity) first;
        Dialog dialog = (AlertDialog) third;
        String boxFile = (String) second;
        dialog.dismiss();
        mainThis.showComposer("post", boxFile);
        break;
    } case 1: {
        UiFactory owner = (UiFactory) this.first;
        String actionId = (String) this.second;
        JSONObject target = (JSONObject) this.third;
        owner.dispatchIfActive(actionId, target);
        break;
    } case 0: {
        WeTalkHelper activity = (WeTalkHelper) first;
        String id = (String) second;
        ActionRunnable3 state = (ActionRunnable3) third;
        // AppUtils.isSameActivity decides whether this id may run now; when it refuses, the click
        // does nothing.
        if (!AppUtils.isSameActivity(activity, id)) break;
        state.run();
        break;
        }
        // Any kind above 6 builds the notification menu. Nothing opens while the panel is loading
        // or inactive, and the first item's label follows the read state.
        default: {
        NotificationsPanel panel = (NotificationsPanel) first;
        JSONObject notification = (JSONObject) second;
        ImageButton anchor = (ImageButton) third;
        if (panel.loading || !panel.active) break;
        PopupMenu menu = new PopupMenu((MainActivity) panel.host.target, anchor);
        menu.getMenu().add(0, 0, 0, NotificationsPanel.isSeen(notification)
                ? panel.localize("تحديد كغير مقروء", "Mark as unread", "Marquer comme non lu")
                : panel.localize("تحديد كمقروء", "Mark as read", "Marquer comme lu"));
        menu.getMenu().add(0, 1, 1,
                panel.localize("إخفاء الإشعار", "Hide notification", "Masquer la notification"));
        menu.setOnMenuItemClickListener(new MessageMenuListener(panel, notification));
        menu.show();
        break;
        }
    }
}
}
