/*
 * Runnable that carries one of three moderation actions, chosen by the constructor used: toggling
 * an item's verification, archiving or restoring a page post, or archiving or restoring an advert.
 * The shared target, value and payload fields hold different types per mode, and run casts them
 * back, so mode and field types always have to match the constructor that set them. Each branch
 * only builds the request and hands it on together with a follow-up task; the activity or panel
 * does the sending.
 */
package app.ui;

import android.widget.TextView;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class ActionTask implements Runnable {
    public final int mode;
    public final Object target;
    public final boolean flag;
    public final Object value;
    public final JSONObject payload;

    /**
     * Advert mode: restore picks restoreAdvert over archiveAdvert, and status is the text view
     * that saveWithStatus receives.
     */
    public ActionTask(HubPanels panels, boolean restore, JSONObject item, TextView status) {
        this.mode = 2;
        this.target = panels;
        this.flag = restore;
        this.payload = item;
        this.value = status;
    }

    /**
     * Verification mode: verified is the item's current state, and run sends its inverse.
     */
    public ActionTask(MainActivity activity, String id, JSONObject item, boolean verified) {
        this.mode = 0;
        this.target = activity;
        this.value = id;
        this.payload = item;
        this.flag = verified;
    }

    public ActionTask(MainActivity activity, boolean restore, String id, JSONObject post) {
        this.mode = 1;
        this.target = activity;
        this.flag = restore;
        this.value = id;
        this.payload = post;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity)this.target;
                Object[] params = new Object[8];
                params[0] = "op";
                params[1] = "verify";
                params[2] = "id";
                params[3] = (String)this.value;
                params[4] = "type";
                JSONObject item = this.payload;
                boolean verified = this.flag;
                String title = activity.localize("\u0627\u0644\u062a\u0648\u062b\u064a\u0642", "Verification", "V\u00e9rification");
                params[5] = item.optString("type");
                params[6] = "verified";
                // Sends the negation, so a verified item is requested as unverified and the other
                // way round. The type comes from optString, which gives an empty string when the
                // item has none.
                params[7] = !verified;
                activity.confirmReport(title, MainActivity.jsonOf(params), new MainMenuRunnable(activity, 8));
                return;
            case 1:
                MainActivity pageActivity = (MainActivity)this.target;
                boolean restore = this.flag;
                String pageId = (String)this.value;
                JSONObject post = this.payload;
                // The page id goes under id and the post's own id under post; a post without an id
                // sends an empty string.
                pageActivity.sendRequest("/api/pages", MainActivity.jsonOf("op", restore ? "restorePost" : "archivePost", "id", pageId, "post", post.optString("id")), new MainMenuRunnable(pageActivity, 8));
                return;
            default:
                HubPanels panels = (HubPanels)this.target;
                boolean restoreAdvert = this.flag;
                JSONObject advert = this.payload;
                TextView status = (TextView)this.value;
                // Same archive or restore switch as the page branch, but sent to the admin
                // endpoint through the panel together with the status view.
                panels.saveWithStatus("/api/admin", HubPanels.jsonOf("op", restoreAdvert ? "restoreAdvert" : "archiveAdvert", "id", advert.optString("id")), status, new SocialPanelTask(panels, 7));
                return;
        }
    }
}
