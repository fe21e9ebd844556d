/*
 * Two-step advert management: kind 0 opens a confirmation showing the advert's title, and on
 * confirmation a kind 1 instance sends an archive or restore request to /api/admin. The
 * constructors differ only in parameter order: (activity, json, flag) builds kind 0, (activity,
 * flag, json) builds kind 1.
 */
package app.ui;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class AdvertActionRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final JSONObject json;
    public final boolean flag;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                JSONObject ad = this.json;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                // The nested instance uses the swapped constructor, so it is kind 1 and carries
                // the same flag and advert forward.
                activity.confirmAction(activity.localize("\u0625\u062f\u0627\u0631\u0629 \u0627\u0644\u0625\u0639\u0644\u0627\u0646",
                        "Manage advert",
                        "G\u00e9rer l\u2019annonce"),
                        ad.optString("title"),
                        new AdvertActionRunnable(activity, this.flag, ad));
                return;
            }
            default: {
                MainActivity activity = this.activity;
                boolean restore = this.flag;
                JSONObject ad = this.json;
                boolean toggleScrollOnTap = MainActivity.TOGGLE_SCROLL_ON_TAP;
                // flag true restores the advert and false archives it; the id comes from the
                // advert JSON, and MainMenuRunnable kind 8 is the follow-up.
                activity.sendRequest("/api/admin", MainActivity.jsonOf("op",
                        restore ? "restoreAdvert" : "archiveAdvert",
                        "id",
                        ad.optString("id")), new MainMenuRunnable(activity, 8));
                return;
            }
        }
    }

    public AdvertActionRunnable(MainActivity activity, JSONObject json, boolean flag) {
        this.kind = 0;
        this.activity = activity;
        this.json = json;
        this.flag = flag;
    }

    public AdvertActionRunnable(MainActivity activity, boolean flag, JSONObject json) {
        this.kind = 1;
        this.activity = activity;
        this.flag = flag;
        this.json = json;
    }
}
