/*
 * Packs the arguments of one deferred UI or network step into five untyped slots plus a branch
 * number, so the step can be passed around as a Runnable and executed later. run switches on
 * branch, casts the slots back to the types that branch expects and does the work. The branches
 * confirm a profile edit or source settings, upload media, rebuild a group member list, submit a
 * report, save a birthday, start a broadcast or make a request. Branch 7 chains into the default
 * branch: it posts a second DeferredAction with branch 8 to the activity's main handler, carrying
 * the result or the exception.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.util2.AppBridge;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeferredAction implements Runnable {
    /**
     * Selects the case in run. Values 0 to 7 have their own case, and every other value, such as
     * the 8 that branch 7 posts, runs the default case.
     */
    public final int branch;
    /**
     * The slots have no fixed meaning. Each constructor decides which argument lands in which
     * slot, and the matching case in run must read the same slots, so changing one side alone
     * breaks the casts.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final Object quinary;

    /**
     * Report submission (branch 4). The reasons array, the reason spinner and the detail field are
     * read only when run executes, so the user's latest choice is sent.
     */
    public DeferredAction(CommentEditor mainview, JSONObject plike,
                                   String[] strings, Spinner creport, EditText  ereport) {
    branch = 4;
    this.primary = mainview;
    this.secondary = plike;
    this.tertiary = strings;
    this.quaternary = creport;
    this.quinary = ereport;
}

    /**
     * Group member list (branch 3). key is where the filter text is remembered and groupId selects
     * the group; email goes to quinary and list to secondary.
     */
    public DeferredAction(MainActivity v, String key, EditText email, LinearLayout list, String groupId) {
        branch = 3;
        this.primary = v;
        this.tertiary = key;
        this.quinary = email;
        this.secondary = list;
        this.quaternary = groupId;
    }
    /**
     * Profile edit (branch 1). name, bio and city are read as text only when run executes, not
     * when this object is built.
     */
    public DeferredAction(MainActivity activity, JSONObject member, EditText name, EditText bio, EditText city) {
        branch = 1;
        this.primary = activity;
        this.secondary = member;
        this.quinary = name;
        this.tertiary = bio;
        this.quaternary = city;
    }
    /**
     * Generic form used for the remaining branches: a goes to primary, b to quinary, c to
     * secondary, d to tertiary, e to quaternary, and f becomes the branch.
     */
    public DeferredAction(Object a, Object b, Object c, Object d, Object e, int f) {
        branch = f;
        this.primary = a;
        this.quinary = b;
        this.secondary = c;
        this.tertiary = d;
        this.quaternary = e;
    }

    @Override
    public final void run() {
        switch(branch) {
            case 0: {
        // Reachable only through the generic constructor with f equal to 0, which must pass an
        // activity, input field, layout, dialog and string consumer in that argument order.
        final MainActivity mainThis = (MainActivity) primary;
        final EditText input = (EditText) quinary;
        final LinearLayout box = (LinearLayout) secondary;
        final AlertDialog dialog = (AlertDialog) tertiary;
        final Consumer<String> consumer = (Consumer<String>) quaternary;
        mainThis.uploadMedia(
                new MultiCallback(mainThis, input, 2),
                new PeopleListCallback(mainThis, box, dialog, consumer)
        );
        return;
    }
            case 1: {
                final MainActivity activity = (MainActivity) primary;
                final JSONObject member = (JSONObject) secondary;
                EditText name = (EditText) quinary;
                EditText bio = (EditText) tertiary;
                EditText city = (EditText) quaternary;
                // The payload is built from the field contents at this moment and handed to
                // confirmReport together with a MainMenuRunnable for the follow-up.
                activity.confirmReport(
                        activity.localize("تعديل الحساب", "Edit member", "Modifier le membre"),
                        MainActivity.jsonOf(new Object[]{"op", "profileEdit", "id", member.optString("id"),
                                "name", name.getText().toString(),
                                "bio", bio.getText().toString(),
                                "city", city.getText().toString()}),
                        new MainMenuRunnable(activity, 8));
                return;
            }
            case 2: {
        final MainActivity activity = (MainActivity) primary;
        final EditText getT = (EditText) quinary;
        final JSONObject source = (JSONObject) secondary;
        final CheckBox em = (CheckBox) tertiary, pause = (CheckBox) quaternary;
        final int tally;
        // A parse failure or a value outside 0 to 100 lands in the catch, which shows the range as
        // the field error and returns before any confirmation. For example, "150" fails the range
        // check and "abc" fails in parseInt.
        try {
            tally = Integer.parseInt(getT.getText().toString());
            if (tally < 0 || tally > 100) throw new IllegalArgumentException();
        } catch (Exception ignored) {
            getT.setError("0–100"); return;
        }
        // The dialog subtitle falls back to the source id when the source has no name; the two
        // checkboxes and the tally go to UiTask.
        activity.confirmAction(
                activity.localize("إعدادات المصدر", "Source settings", "Paramètres de la source"),
                source.optString("name", source.optString("id")),
                new UiTask(activity, source, em, pause, tally));
        return;
    }
            case 3: {
                MainActivity fragment = (MainActivity) primary;
                String tmpFile = (String) tertiary;
                EditText width = (EditText) quinary;
                LinearLayout lbox = (LinearLayout) secondary;
                String type = (String) quaternary;
                // The raw filter text is remembered under key before the list is rebuilt.
                fragment.listeners.put(tmpFile, width.getText().toString());
                // Rebuild the group's member and join-request list, filtered by the entered text.
                String perVal = width.getText().toString();
                lbox.removeAllViews();
                JSONArray post = new JSONArray();
                // Collects the edges of every groupManagement entry whose id equals the group id.
                // An edge without a target also counts, because optString then defaults to the
                // group id.
                for (int member = 0; member < fragment.getArray("groupManagement").length(); member++) {
                    JSONObject fp = fragment.getArray("groupManagement").optJSONObject(member);
                    if (fp == null || !type.equals(fp.optString("id"))) continue;
                    JSONArray gm = MainActivity.optArray("edges", fp);
                    for (int i = 0; i < gm.length(); i++)
                        if (gm.optJSONObject(i) != null
                                && type.equals(gm.optJSONObject(i).optString("target", type)))
                            post.put(gm.optJSONObject(i));
                }
                JSONObject g = fragment.findEntityById(type);
                int cnt = 0;
                HashSet<String> seen = new HashSet<String>();
                String nq = MapUtils.normalizeText(perVal);
                for (int i = 0; i < post.length(); i++) {
                    JSONObject e = post.optJSONObject(i);
                    if (e == null || !Arrays.asList("member", "join_request").contains(e.optString("kind")))
                        continue;
                    String profile = e.optString("actor");
                    boolean request = e.optString("kind").equals("join_request");
                    // A join request is hidden when the same actor already has a member edge. seen
                    // keeps one row per actor, so an actor listed twice shows once.
                    if (request && MainActivity.hasMatchingAction(post, profile, "member")) continue;
                    if (!seen.add(profile)) continue;
                    JSONObject user = fragment.findProfile(profile);
                    String pname = user.optString("name", profile);
                    // An empty filter shows everyone. Otherwise the normalized filter must occur
                    // in the normalized name and id joined together, so typing part of an id also
                    // matches.
                    if (!nq.isEmpty() && !MapUtils.normalizeText(pname + " " + profile).contains(nq)) continue;
                    cnt++;
                    ViewGroup cd = fragment.addCard(lbox); ViewGroup r = fragment.createRow();
                    r.addView(fragment.createAvatar(user, 32));
                    LinearLayout cb = fragment.newVerticalLayout();
                    cb.setPadding(fragment.dp(8), 0, fragment.dp(8), 0);
                    TextView nt = fragment.createTextView(pname, 13, fragment.textColor);
                    nt.setMaxLines(1); nt.setEllipsize(TextUtils.TruncateAt.END);
                    cb.addView(nt);
                    String role = request
                            ? fragment.localize("طلب انضمام", "Join request", "Demande d’adhésion")
                            : fragment.localize(
                                    MainActivity.hasMatchingAction(post, profile, "group_moderator") ? "مشرف" : "عضو",
                                    MainActivity.hasMatchingAction(post, profile, "group_moderator") ? "Moderator" : "Member",
                                    MainActivity.hasMatchingAction(post, profile, "group_moderator") ? "Modérateur" : "Membre");
                    cb.addView(fragment.createTextView(role, 9, fragment.mutedColor));
                    r.addView(cb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    cd.addView(r);
                    // Requests get approve and decline buttons. Members other than the group owner
                    // get a remove button, plus a moderator toggle only when the signed-in user is
                    // the owner; the toggle's label and action follow the existing group_moderator
                    // edge. The owner's own row has no buttons.
                    if (request) {
                        cd.addView(fragment.createButton(new ActivityRunnable(1, fragment, profile),
                                fragment.localize("قبول الانضمام", "Approve request", "Accepter la demande"), true));
                        cd.addView(fragment.createButton(new ActivityRunnable(2, fragment, profile),
                                fragment.localize("رفض", "Decline", "Refuser"), false));
                    } else if (!profile.equals(g.optString("owner"))) {
                        cd.addView(fragment.createButton(new MemberActionTask(fragment, pname, profile, 0),
                                fragment.localize("إزالة من المجموعة", "Remove member", "Retirer le membre"), false));
                        if (fragment.currentUserId.equals(g.optString("owner")))
                            cd.addView(fragment.createButton(new ActionRunnable2(fragment, profile,
                                    MainActivity.hasMatchingAction(post, profile, "group_moderator"), 0),
                                    MainActivity.hasMatchingAction(post, profile, "group_moderator")
                                            ? fragment.localize("إزالة الإشراف", "Remove moderator role", "Retirer le rôle")
                                            : fragment.localize("تعيين مشرف", "Make moderator", "Nommer modérateur"), false));
                    }
                }
                // cnt counts rows actually added, so an empty group and a filter that matches
                // nobody both end with this hint.
                if (cnt == 0) lbox.addView(fragment.createTextView(fragment.localize("لا يوجد أعضاء أو طلبات مطابقة", "No matching members or requests", "Aucun membre ou demande correspondant"), 12, fragment.mutedColor));
                return;
            } case 4: {
                final CommentEditor hmain = (CommentEditor) primary;
                final JSONObject plike = (JSONObject) secondary;
                final String[] reason = (String[]) tertiary;
                final Spinner creport = (Spinner) quaternary;
                final EditText  ereport = (EditText) quinary;
                // The selected position indexes the reasons array directly, so the spinner entries
                // must be in the same order as the array.
                hmain.submitCommentAction(
                        plike,
                        "report",
                        MainActivity.jsonOf(new Object[]{
                                "reason",
                                reason[creport.getSelectedItemPosition()],
                                "detail",
                                ereport.getText().toString()
                        })
                );
                return;
            } case 5: {
                final HubPanels paneloke = (HubPanels) primary;
                final AdapterView<?> aporke = (Spinner) quinary;
                final AdapterView<?> porke = (Spinner) secondary;
                final TextView terrorke = (TextView) tertiary;
                final AdapterView<?> torke = (Spinner) quaternary;

                // Position 0 means no choice for both month and day. Only when both are 0 is the
                // date empty; an empty date skips validation and is sent empty.
                int month = aporke.getSelectedItemPosition();
                int day = porke.getSelectedItemPosition();
                String date = month == 0 && day == 0 ? "" : String.format(Locale.ROOT, "%02d-%02d", month, day);

                if (!date.isEmpty()) {
                    boolean valid = false;
                    // The date is rebuilt as MM-DD and checked against a table that has no year,
                    // so 02-29 passes while 02-30 and 04-31 fail. Picking only one of the two
                    // gives 00-05 or 03-00, which fails the range check.
                    if (date.matches("\\d{2}-\\d{2}")) {
                        try {
                            int parsedMonth = Integer.parseInt(date.substring(0, 2));
                            int parsedDay = Integer.parseInt(date.substring(3));
                            int[] daysInMonth = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
                            valid = parsedMonth >= 1 && parsedMonth <= 12 && parsedDay >= 1
                                    && parsedDay <= daysInMonth[parsedMonth - 1];
                        } catch (Exception ignored) {}
                    }
                    if (!valid) {
                        terrorke.setText(paneloke.localize(
                                "اختر شهرًا ويومًا صالحين",
                                "Choose a valid month and day",
                                "Choisissez un mois et un jour valides"
                        ));
                        return;
                    }
                }

                // Position 1 of the visibility spinner means friends, and any other position saves
                // as private. The save status goes to the same TextView used for the validation
                // error.
                boolean visibleke = torke.getSelectedItemPosition() == 1;
                paneloke.saveWithStatus(
                        "/api/community",
                        HubPanels.jsonOf(
                                "op", "socialExtras",
                                "action", "birthday",
                                "date", date,
                                "visibility", visibleke ? "friends" : "private"
                        ),
                        terrorke,
                        new SocialPanelTask(paneloke, 4));
                return;
            } case 6: {
                final NativeLiveActivity activity = (NativeLiveActivity) primary;
                final LiveBroadcast voice = (LiveBroadcast) quinary;
                final String token = (String) secondary;
                final String channel = (String) tertiary;
                final JSONObject uid = (JSONObject) quaternary;
                final Handler mainHandler = activity.mainHandler;

        // Both outcomes are posted to the main handler rather than run here, so the follow-up runs
        // on that handler's thread. A throw from start skips the success task.
        try {
            voice.start(token, channel, uid);
            mainHandler.post(new TaskRunner(activity, voice, 13));
        } catch (Exception e) {
            mainHandler.post(new StreamErrorTask(activity, e, 1));
        }
        return;
        }
            case 7: {
 final AppBridge self = (AppBridge) primary; final String ui = (String) quinary; final JSONObject response = (JSONObject) secondary;
 final String workerVoice = (String) tertiary;
 final JsonCallback2 sessionVoice = (JsonCallback2) quaternary;
 final NativeLiveActivity activity = (NativeLiveActivity) self.target;
 JSONObject responsePayload = null;
 Exception errorVoice = null;
 try {
 // Any exception from the request is caught and kept, so a failure reaches the callback as its
 // second argument instead of ending run.
 responsePayload = activity.authHolder.request(ui, response);
 } catch (Exception voice) {
 errorVoice = voice;
 }
 final JSONObject finalPayload = responsePayload;
 final Exception finalError = errorVoice;
 // The argument order follows the generic constructor, so the default case finds the string in
 // quinary, the callback in secondary, the payload in tertiary and the error in quaternary.
 activity.mainHandler.post(new DeferredAction(self, workerVoice, sessionVoice,
 finalPayload, finalError, 8));
 return;
}
default: { final AppBridge outer = (AppBridge) primary; final String voice = (String) quinary; final JsonCallback2 sessionVoice = (JsonCallback2) secondary; final JSONObject object = (JSONObject) tertiary; final Exception voiceError = (Exception) quaternary;
 final NativeLiveActivity activity = (NativeLiveActivity) outer.target;
 // The result is dropped when the activity is not on its own stream or its languageCode no longer
 // equals the string captured in branch 7, so a reply for an earlier language never reaches the
 // callback.
 if (!activity.isSessionCurrent() || !voice.equals(activity.languageCode)) return;
 sessionVoice.onResult(object, voiceError);
 return;
}
        }
    }
}
