/*
 * Handles a choice in a role-picker dialog. The clicked index selects a role, and one request to
 * the pages endpoint either invites the member or changes their role, depending on the invite
 * flag. The reply is passed to MainMenuRunnable with kind 8.
 */
package app.ui;

import android.content.DialogInterface;

import com.draverio.app.MainActivity;

public final class RoleChangeListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean invite;
    public final String pageId;
    public final String memberId;
    public final String[] roles;

    public RoleChangeListener(MainActivity activity, boolean invite, String pageId, String memberId, String[] roles) {
        this.activity = activity;
        this.invite = invite;
        this.pageId = pageId;
        this.memberId = memberId;
        this.roles = roles;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        var activity = this.activity;
        boolean invite = this.invite;
        String pageId = this.pageId;
        String memberId = this.memberId;
        String[] roles = this.roles;
        // w is the index of the clicked item, so roles must list the roles in the same order as
        // the dialog; an index outside roles throws.
        activity.sendRequest("/api/pages", MainActivity.jsonOf("op", invite ? "invite" : "role", "id", pageId, "member", memberId, "role", roles[w]),
                new MainMenuRunnable(activity, 8));
    }
}
