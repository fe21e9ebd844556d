/*
 * Follow-up steps for settings actions, chosen by kind and each run only while owner is still the
 * signed-in user: kind 0 asks the server to remove a feed preference and chains kind 2 after it,
 * kind 1 records saved contact details locally, and kind 2 drops the matching edge locally. arg1
 * and arg2 mean different things per kind.
 */
package app.ui;

import com.draverio.app.MainActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsActionRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String owner;
    public final String arg1;
    public final String arg2;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                String currentUserId = activity.currentUserId;
                String owner = this.owner;
                if (owner.equals(currentUserId)) {
                    // Eight slots hold four key-value pairs for jsonOf: op, id (arg1), kind (arg2)
                    // and remove set to true.
                    Object[] args = new Object[8];
                    args[0] = "op";
                    args[1] = "feedPreference";
                    args[2] = "id";
                    Boolean remove = Boolean.TRUE;
                    String arg1 = this.arg1;
                    args[3] = arg1;
                    args[4] = "kind";
                    String arg2 = this.arg2;
                    args[5] = arg2;
                    args[6] = "remove";
                    args[7] = remove;
                    JSONObject object = MainActivity.jsonOf(args);
                    // The kind 2 runnable reuses owner, arg1 and arg2, so the edge removed locally
                    // afterwards is the same one sent to the server.
                    activity.performAction(object, new SettingsActionRunnable(activity, owner, arg1, arg2, 2));
                    return;
                }
                return;
            }
            case 1: {
                String arg1 = this.arg1;
                String arg2 = this.arg2;
                MainActivity activity = this.activity;
                HashMap cache2 = activity.cache2;
                String currentUserId = activity.currentUserId;
                if (this.owner.equals(currentUserId)) {
                    try {
                        // arg1 is the email and arg2 the phone; a failing put is ignored and the
                        // toast still shows.
                        activity.currentUser.put("contact", MainActivity.jsonOf("email", arg1, "phone", arg2));
                    } catch (Exception ignored) {
                    }
                    // The cached email and phone entries are cleared only when both trimmed values
                    // equal what was just saved, so differing values are kept; missing entries
                    // count as empty strings.
                    if (((String) cache2.getOrDefault("email", "")).trim().equals(arg1)
                            && ((String) cache2.getOrDefault("phone", "")).trim().equals(arg2)) {
                        cache2.clear();
                    }
                    activity.showToast(activity.localize("\u062a\u0645 \u062d\u0641\u0638 \u0628\u064a\u0627\u0646\u0627\u062a \u0627\u0644\u062a\u0648\u0627\u0635\u0644",
                            "Contact details saved", "Coordonn\u00e9es enregistr\u00e9es"));
                    if (activity.currentTab.equals("settings")) {
                        activity.refreshScreen();
                    }
                }
                return;
            }
            default: {
                MainActivity activity = this.activity;
                String currentUserId = activity.currentUserId;
                String owner = this.owner;
                if (owner.equals(currentUserId)) {
                    JSONArray edges = new JSONArray();
                    // Copies every edge except those with actor owner, target arg1 and kind arg2,
                    // and drops null entries; e.g. with arg1 "p" and arg2 "mute", an edge with
                    // actor owner, target "p", kind "mute" is removed while one targeting "q" is
                    // kept.
                    for (int i = 0; i < activity.getArray("edges").length(); i++) {
                        JSONObject edge = activity.getArray("edges").optJSONObject(i);
                        if (edge != null && (!owner.equals(edge.optString("actor")) || !this.arg1.equals(edge.optString("target"))
                                || !this.arg2.equals(edge.optString("kind")))) {
                            edges.put(edge);
                        }
                    }
                    try {
                        // The filtered array replaces currentUser's edges; the screen is redrawn
                        // only when the settings tab is showing.
                        activity.currentUser.put("edges", edges);
                    } catch (Exception ignored) {
                    }
                    activity.showToast(activity.localize("\u062a\u0645\u062a \u0627\u0633\u062a\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u062a\u0648\u0649", "Content restored",
                            "Contenu restaur\u00e9"));
                    if (activity.currentTab.equals("settings")) {
                        activity.refreshScreen();
                    }
                }
                return;
            }
        }
    }

    public SettingsActionRunnable(MainActivity activity, String owner, String arg1, String arg2,
            int n) {
        this.kind = n;
        this.activity = activity;
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }
}
