/*
 * Turns a JSON response from an API call into Android views inside a caller-supplied LinearLayout,
 * and the integer mode fixed at construction chooses which screen is built. The instance acts as a
 * callback: it is passed to a request such as MainActivity.apiGet, and onResult2 runs when the
 * response arrives. Fields are read with org.json opt calls, so absent keys give empty strings,
 * zeros or null objects rather than exceptions. Each branch builds cards, rows or tabs through the
 * activity's view factories and wires buttons to task objects that carry the item and an integer
 * action code. Mode 6 can start a further request whose response a new mode-5 instance renders
 * into the same container.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.TextUtil;

/**
 * Renders a JSON response into the given container; the mode selects which screen is built.
 */
public final class AdminPageRenderer implements JsonCallback3 {
    /**
     * Supplies the view factories, localize, theme colors and session state (userId, profile,
     * adminSection, adminOffset, newsState, adminQuery) that the branches read while rendering.
     */
    public final MainActivity activity;
    /**
     * Modes 3 and 4 clear this layout before drawing, and every other mode only appends, so in
     * those modes the caller decides whether earlier views stay.
     */
    public final LinearLayout container;
    /**
     * Chooses the branch in onResult2: 0 page dashboard, 1 announcement history, 2 adverts, 3
     * recent calls, 4 people list, 5 news items, 6 admin section, and any other value invitations
     * plus the page list.
     */
    public final int mode;

    public AdminPageRenderer(MainActivity activity, LinearLayout container, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.container = container;
    }

    /**
     * Runs once per response and switches on mode. Each branch reads only its own keys, so an
     * instance must be built with the mode that matches the endpoint whose response it receives.
     */
    @Override
    public final void onResult2(JSONObject response) {
        int mode = this.mode;
        // Used as the state query value in mode 6 when newsState is all, which leaves the state
        // filter blank.
        String str = "";
        // Shared loop counter for the while-loop branches. It is a local, so every call starts
        // again at zero.
        int index = 0;
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                JSONObject page = response.optJSONObject("page");
                // Without a page object nothing is drawn, not even the title, so a response
                // lacking it leaves the container unchanged.
                if (page != null) {
                    String role = response.optString("role");
                    activity.setCurrentPage(page);
                    container.addView(activity.createText(page.optString("title"), 20, activity.textColor));
                    // The label order fixes the indexes DashboardIndexConsumer receives, from 0
                    // Overview to 5 Comments. The consumer also gets the same response and role
                    // that the first render uses.
                    activity.addTabs(container, new String[]{activity.localize("نظرة عامة", "Overview", "Vue d’ensemble"), activity.localize("المحتوى", "Content", "Contenu"), activity.localize("فريق الصفحة", "Page team", "Équipe"), activity.localize("المتابعون", "Followers", "Abonnés"), activity.localize("الإعدادات", "Settings", "Paramètres"), activity.localize("التعليقات", "Comments", "Commentaires")}, new DashboardIndexConsumer(activity, container, response, role, 1));
                    LinearLayout body = activity.createColumn();
                    // Tagged so the body can be found by this exact tag string within the view
                    // tree. Any lookup by tag must use the same text.
                    body.setTag("page-dashboard-body");
                    container.addView(body);
                    // The first render passes index 0, which matches the Overview tab shown first.
                    activity.renderPageDashboard(body, response, role, 0);
                }
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                // The length check runs on every pass, so an empty history array adds nothing and
                // ends the loop at once.
                while (index < MainActivity.optArray("history", response).length()) {
                    JSONObject item = MainActivity.optArray("history", response).optJSONObject(index);
                    // Entries that are not objects are skipped, but index still advances past
                    // them.
                    if (item != null) {
                        SectionLayout card = activity.addCard(container);
                        card.addView(activity.createText(item.optString("title"), 16, activity.textColor));
                        card.addView(activity.createText(item.optString("body"), 13, activity.textColor));
                        // Meta line joined by middle dots. For example, target Team, 12 recipients
                        // and state sent gives "Team · 12 · sent".
                        card.addView(activity.createText(item.optString("target_name") + " · " + item.optInt("recipient_count") + " · " + item.optString("state"), 11, activity.secondaryTextColor));
                        // Every state except the exact string revoked, an empty one included,
                        // keeps the revoke button, which passes the item and code 27 to
                        // SocketEventTask.
                        if (!item.optString("state").equals("revoked")) {
                            String revokeLabel = activity.localize("سحب الإشعار", "Revoke announcement", "Retirer la notification");
                            card.addView(activity.createButton(new SocketEventTask(activity, item, 27), revokeLabel, false));
                        }
                    }
                    index++;
                }
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                JSONArray results = MainActivity.optArray("result", response);
                while (index < results.length()) {
                    JSONObject item = results.optJSONObject(index);
                    if (item != null) {
                        SectionLayout card = activity.addCard(container);
                        card.addView(activity.createText(item.optString("title"), 16, activity.textColor));
                        card.addView(activity.createText(item.optString("body"), 13, activity.textColor));
                        // Flags are integers and only exactly 1 counts as true, so a missing or 0
                        // active field is labelled Inactive.
                        boolean active = item.optInt("active") == 1;
                        card.addView(activity.createText(activity.localize(active ? "نشط" : "غير نشط", active ? "Active" : "Inactive", active ? "Active" : "Inactive"), 11, activity.secondaryTextColor));
                        card.addView(activity.createButton(new SocketEventTask(activity, item, 20), activity.localize("تعديل", "Edit", "Modifier"), false));
                        boolean archived = item.optInt("archived") == 1;
                        // The archived flag is captured by the runnable, so one button either
                        // restores or archives, matching the label picked from the same flag.
                        card.addView(activity.createButton(new AdvertActionRunnable(activity, item, archived), activity.localize(archived ? "استعادة" : "أرشفة", archived ? "Restore" : "Archive", archived ? "Restaurer" : "Archiver"), false));
                    }
                    index++;
                }
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                // Cleared first so that each response replaces the call list instead of adding to
                // it.
                container.removeAllViews();
                JSONArray history = MainActivity.optArray("history", response);
                int shown = 0;
                // At most three calls are shown, and only rows actually drawn count toward that
                // limit. For entries [obj, null, obj, obj, obj], indexes 0, 2 and 3 are shown and
                // the loop then stops.
                for (int i = 0; i < history.length() && shown < 3; i++) {
                    JSONObject call = history.optJSONObject(i);
                    if (call != null) {
                        shown++;
                        // The peer is whichever side is not the current user. When the caller
                        // equals userId the callee is shown; in every other case the caller is
                        // shown, even when neither side matches.
                        String peerId = call.optString("caller").equals(activity.currentUserId) ? call.optString("callee") : call.optString("caller");
                        LinearLayout row = activity.createRow();
                        row.setPadding(0, activity.dp(10.0f), 0, activity.dp(10.0f));
                        LinearLayout column = activity.createColumn();
                        // Falls back to the localized Member label when the looked-up user has no
                        // name field.
                        column.addView(activity.createText(activity.findUser(peerId).optString("name", activity.localize("مستخدم", "Member", "Membre")), 12, activity.textColor));
                        String status = call.optString("status");
                        boolean outgoing = call.optString("caller").equals(activity.currentUserId);
                        String direction = activity.localize(outgoing ? "صادرة" : "واردة", outgoing ? "Outgoing" : "Incoming", outgoing ? "Sortant" : "Entrant");
                        // Only missed and declined get their own labels. Any other status, empty
                        // included, reads as Call ended.
                        String outcome = status.equals("missed")
                                ? activity.localize("فائتة", "Missed", "Manqué")
                                : status.equals("declined")
                                ? activity.localize("مرفوضة", "Declined", "Refusé")
                                : activity.localize("انتهت المكالمة", "Call ended", "Appel terminé");
                        // Line format is direction · outcome · time, for example "Outgoing ·
                        // Missed · " followed by formatTime of the created value.
                        column.addView(activity.createText(direction + " · " + outcome + " · " + activity.formatTime(call.optLong("created")), 9, activity.secondaryTextColor));
                        // Width 0 with weight 1 lets the text column fill all the space left
                        // beside the call-back icon button.
                        row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        // The icon follows the stored mode: exactly video gives the video icon,
                        // and anything else gives the phone icon. ActionRunnable receives the peer
                        // id, the call object and code 2.
                        row.addView(activity.createIconButton(activity.localize("إعادة الاتصال", "Call back", "Rappeler"), call.optString("mode").equals("video") ? R.drawable.wt_video : R.drawable.wt_phone, activity.accentColor, new ActionRunnable(activity, peerId, call, 2)));
                        container.addView(row);
                        activity.addDivider(container);
                    }
                }
                // shown counts only rows actually drawn, so the empty message also appears when
                // every history entry fails to be an object.
                if (shown == 0) {
                    container.addView(activity.createText(activity.localize("لا توجد مكالمات بعد", "No calls yet", "Aucun appel pour le moment"), 12, activity.secondaryTextColor));
                }
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                ViewGroup viewGroup = this.container;
                // Cleared before drawing so each response replaces the previous list of people.
                viewGroup.removeAllViews();
                JSONArray people = MainActivity.optArray("people", response);
                // Emptiness here is judged by array length. An array holding only non-object
                // entries therefore shows neither this message nor any buttons.
                if (people.length() == 0) {
                    viewGroup.addView(activity.createText(activity.localize("لا يوجد أعضاء لعرضهم", "No members to display", "Aucun membre à afficher"), 13, activity.secondaryTextColor));
                }
                while (index < people.length()) {
                    JSONObject person = people.optJSONObject(index);
                    if (person != null) {
                        // If the value key is present, even with an empty value, the label becomes
                        // the name plus " · " plus formatValue of the value. For name A and value
                        // 42 the label is "A · " followed by formatValue("42").
                        String suffix = person.has("value") ? " · " + activity.formatValue(person.optString("value")) : "";
                        // Each person becomes a single button, passing the person object and code
                        // 13 to SocketEventTask.
                        viewGroup.addView(activity.createButton(new SocketEventTask(activity, person, 13), person.optString("name") + suffix, false));
                    }
                    index++;
                }
                break;
            }
            case 5: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                // The Manage sources button comes first and carries the whole response with code
                // 9, not any single item.
                container.addView(activity.createButton(new MainActionTask(activity, response, 9), activity.localize("إدارة المصادر", "Manage sources", "Gérer les sources"), false));
                JSONArray items = MainActivity.optArray("items", response);
                while (index < items.length()) {
                    JSONObject item = items.optJSONObject(index);
                    if (item != null) {
                        SectionLayout card = activity.addCard(container);
                        card.addView(activity.createText(item.optString("title"), 16, activity.textColor));
                        // The raw state string is shown as received, without localization.
                        card.addView(activity.createText(item.optString("state"), 11, activity.secondaryTextColor));
                        card.addView(activity.createButton(new MainActionTask(activity, item, 10), activity.localize("تعديل", "Edit", "Modifier"), false));
                        // The three item actions share MainActionTask with codes 10 for edit, 11
                        // for publish and 12 for hide. Only Publish passes true as the last
                        // argument.
                        card.addView(activity.createButton(new MainActionTask(activity, item, 11), activity.localize("نشر", "Publish", "Publier"), true));
                        card.addView(activity.createButton(new MainActionTask(activity, item, 12), activity.localize("إخفاء", "Hide", "Masquer"), false));
                    }
                    index++;
                }
                break;
            }
            case 6: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                // The result can be an object or an array depending on the section, so it stays
                // untyped and each branch tests it with instanceof.
                Object result = response.opt("result");
                // The news section ignores this response's result. It issues its own request, and
                // a mode-5 renderer draws those items into the same container, below the tabs and
                // buttons added here.
                if (activity.adminSection.equals("news")) {
                    String[] states = {"all", "draft", "published", "hidden"};
                    // The selected segment is newsState's index in states. An unknown state gives
                    // -1, which Math.max clamps to 0, the All tab. SelectionConsumer gets the same
                    // states array, so segment indexes map back to these names.
                    activity.addSegmentedTabs(container, new String[]{activity.localize("الكل", "All", "Tout"), activity.localize("مسودة", "Draft", "Brouillon"), activity.localize("منشور", "Published", "Publié"), activity.localize("مخفي", "Hidden", "Masqué")}, Math.max(0, Arrays.asList(states).indexOf(activity.newsState)), new SelectionConsumer(activity, states, 0));
                    container.addView(activity.createButton(new MainActivityTask(activity, 29), activity.localize("إنشاء خبر", "Create news item", "Créer une actualité"), true));
                    container.addView(activity.createButton(new MainActivityAction(activity, 0), activity.localize("تحديث المصادر", "Refresh sources", "Actualiser les sources"), false));
                    // Builds the query from URI-encoded adminQuery, the state (blank for all) and
                    // adminOffset. For example, query "a b", state draft and offset 50 give
                    // /api/news?admin=1&q=a%20b&state=draft&offset=50.
                    activity.apiGet("/api/news?admin=1&q=" + Uri.encode(activity.adminQuery) + "&state=" + (!activity.newsState.equals("all") ? activity.newsState : str) + "&offset=" + activity.adminOffset, new AdminPageRenderer(activity, container, 5));
                } else if (activity.adminSection.equals("settings")) {
                    // A result that is not an object is treated as an empty one, so every input
                    // and checkbox falls back to its default.
                    JSONObject settingsResult = result instanceof JSONObject ? (JSONObject) result : new JSONObject();
                    SectionLayout card = activity.addCard(container);
                    // Maps each setting key to its value string. A later duplicate key overwrites
                    // an earlier one.
                    HashMap map = new HashMap();
                    JSONArray settings = MainActivity.optArray("settings", settingsResult);
                    for (int i = 0; i < settings.length(); i++) {
                        JSONObject setting = settings.optJSONObject(i);
                        if (setting != null) {
                            map.put(setting.optString("key"), setting.optString("value"));
                        }
                    }
                    // getOrDefault applies only when the key is absent. A key present with an
                    // empty value shows an empty field, not the default.
                    EditText nameInput = activity.addInput(card, activity.localize("اسم المنصة", "Platform name", "Nom de la plateforme"), (String) map.getOrDefault("name", "WeTalk"), false);
                    EditText taglineInput = activity.addInput(card, activity.localize("الشعار النصي", "Tagline", "Slogan"), (String) map.getOrDefault("tagline", ""), false);
                    EditText announcementInput = activity.addInput(card, activity.localize("الإعلان العام", "Announcement", "Annonce générale"), (String) map.getOrDefault("announcement", ""), true);
                    // keys and labels are parallel arrays of five entries. The loop bound and the
                    // CheckBox array size must change together with them.
                    String[] keys = {"publishing", "calls_enabled", "groups_enabled", "news_enabled", "live_enabled"};
                    String[] labels = {activity.localize("النشر", "Publishing", "Publication"), activity.localize("المكالمات", "Calls", "Appels"), activity.localize("المجموعات", "Groups", "Groupes"), activity.localize("الأخبار", "News", "Actualités"), activity.localize("البث المباشر", "Live broadcasting", "Diffusion en direct")};
                    CheckBox[] checkBoxes = new CheckBox[5];
                    for (int i = 0; i < 5; i++) {
                        CheckBox checkBox = new CheckBox(activity);
                        checkBox.setText(labels[i]);
                        checkBox.setTextColor(activity.textColor);
                        checkBox.setButtonTintList(ColorStateList.valueOf(activity.accentColor));
                        // Each box is tagged admin-setting- plus its key, for example
                        // admin-setting-calls_enabled, so a box can be located by its setting key.
                        checkBox.setTag("admin-setting-" + keys[i]);
                        // A feature stays enabled unless its setting is explicitly "0".
                        checkBox.setChecked(!"0".equals(map.get(keys[i])));
                        card.addView(checkBox);
                        checkBoxes[i] = checkBox;
                    }
                    activity.addSpacing(card);
                    // The save task receives the input views and checkboxes themselves, together
                    // with the parallel keys array, rather than copies of the values loaded here.
                    card.addView(activity.createButton(new PreviewOrSaveTask(activity, nameInput, taglineInput, announcementInput, keys, checkBoxes), activity.localize("حفظ إعدادات المنصة", "Save platform settings", "Enregistrer les paramètres"), true));
                } else if (result instanceof JSONObject) {
                    JSONObject overview = (JSONObject) result;
                    JSONObject users = overview.optJSONObject("users");
                    JSONObject reports = overview.optJSONObject("reports");
                    JSONObject calls = overview.optJSONObject("calls");
                    JSONArray content = MainActivity.optArray("content", overview);
                    // Sums count across all content kinds and skips non-object entries. For
                    // example, counts 5, 7 and 3 give a total of 15.
                    long contentTotal = 0;
                    for (int i = 0; i < content.length(); i++) {
                        if (content.optJSONObject(i) != null) {
                            contentTotal += content.optJSONObject(i).optLong("count");
                        }
                    }
                    String[] kpiLabels = {activity.localize("الأعضاء", "Members", "Membres"), activity.localize("البلاغات", "Reports", "Signalements"), activity.localize("المكالمات", "Calls", "Appels"), activity.localize("المحتوى", "Content", "Contenu")};
                    // Members use real_members and fall back to total only when real_members is
                    // absent. A missing users, reports or calls object shows 0.
                    long[] kpiValues = {users == null ? 0L : users.optLong("real_members", users.optLong("total")), reports == null ? 0L : reports.optLong("total"), calls == null ? 0L : calls.optLong("total"), contentTotal};
                    // row is reassigned at every even index before any tile is added, so it is
                    // never null when the odd-index tiles use it.
                    LinearLayout row = null;
                    // Two KPI tiles per row.
                    for (int i = 0; i < 4; i++) {
                        // Even indexes start a new full-width row with a 10dp bottom margin, so
                        // tiles 0 and 1 share the first row and tiles 2 and 3 the second.
                        if (i % 2 == 0) {
                            row = activity.createRow();
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                            rowParams.bottomMargin = activity.dp(10.0f);
                            container.addView(row, rowParams);
                        }
                        LinearLayout tile = activity.createColumn();
                        tile.setPadding(activity.dp(18.0f), activity.dp(18.0f), activity.dp(18.0f), activity.dp(18.0f));
                        GradientDrawable background = activity.roundedDrawable(activity.cardColor, 14);
                        background.setStroke(activity.dp(1.0f), activity.borderColor);
                        tile.setBackground(background);
                        tile.setTag("admin-kpi-" + i);
                        TextView valueView = activity.createText(String.valueOf(kpiValues[i]), 27, activity.accentColor);
                        // Style 1 is Typeface.BOLD.
                        valueView.setTypeface(activity.typeface, Typeface.BOLD);
                        tile.addView(valueView);
                        activity.addSpace(tile, 4);
                        tile.addView(activity.createText(kpiLabels[i], 9, activity.secondaryTextColor));
                        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        if (i % 2 == 0) {
                            // Only the first tile of each pair gets an end margin, which makes the
                            // 10dp gap between the two tiles.
                            tileParams.setMarginEnd(activity.dp(10.0f));
                        }
                        row.addView(tile, tileParams);
                    }
                    SectionLayout card = activity.addCard(container);
                    card.addView(activity.createText(activity.localize("المحتوى بحسب النوع", "Content by type", "Contenu par type"), 13, activity.textColor));
                    for (int i = 0; i < content.length(); i++) {
                        JSONObject kind = content.optJSONObject(i);
                        if (kind != null) {
                            LinearLayout kindRow = activity.createRow();
                            kindRow.setPadding(0, activity.dp(9.0f), 0, activity.dp(9.0f));
                            TextUtil.addViewWithWeight(0, -2, 1.0f, kindRow, activity.createText(kind.optString("kind"), 10, activity.secondaryTextColor));
                            kindRow.addView(activity.createText(String.valueOf(kind.optLong("count")), 11, activity.accentColor));
                            card.addView(kindRow);
                            // A divider follows each kind row except the one at the last array
                            // index.
                            if (i < content.length() - 1) {
                                activity.addDivider(card);
                            }
                        }
                    }
                } else {
                    // A result that is not an array becomes an empty list, which leads to the No
                    // results message below.
                    JSONArray items = result instanceof JSONArray ? (JSONArray) result : new JSONArray();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null) {
                            SectionLayout card = activity.addCard(container);
                            String id = item.optString("id");
                            // The title falls back from name to title to caller_name to action, so
                            // one card layout serves users, content, calls and logs.
                            card.addView(activity.createText(item.optString("name", item.optString("title", item.optString("caller_name", item.optString("action")))), 16, activity.textColor));
                            // users gets account actions, and verification, content or reports,
                            // removed, calls and logs each add their own lines. Any other section
                            // shows only the title and date.
                            if (!activity.adminSection.equals("users")) {
                                if (activity.adminSection.equals("verification")) {
                                    boolean verified = item.optInt("verified") == 1;
                                    card.addView(activity.createText(item.optString("type"), 11, activity.secondaryTextColor));
                                    // verified is captured, so the one button grants or removes
                                    // verification, matching its label.
                                    card.addView(activity.createButton(new ActionTask(activity, id, item, verified), activity.localize(verified ? "إلغاء التوثيق" : "توثيق رسمي", verified ? "Remove verification" : "Verify officially", verified ? "Retirer la vérification" : "Vérifier officiellement"), true));
                                } else if (activity.adminSection.equals("content") || activity.adminSection.equals("reports")) {
                                    if (activity.adminSection.equals("reports")) {
                                        // For reports, id becomes the reported object's target, so
                                        // every button below, Resolve report included, receives
                                        // the target rather than the report's own id.
                                        id = item.optString("target");
                                    }
                                    card.addView(activity.createText(item.optString("body"), 13, activity.textColor));
                                    // Shows value when that key is present, and otherwise reason.
                                    card.addView(activity.createText(item.optString("value", item.optString("reason")), 12, activity.secondaryTextColor));
                                    String visibilityLabel = item.optString("state").equals("hidden") ? activity.localize("إظهار المحتوى", "Restore visibility", "Afficher le contenu") : activity.localize("إخفاء المحتوى", "Hide content", "Masquer le contenu");
                                    card.addView(activity.createButton(new ActionRunnable(activity, id, item, 6), visibilityLabel, false));
                                    // The removal button is offered only when kind is exactly page
                                    // or group.
                                    if (Arrays.asList(new String[]{"page", "group"}).contains(item.optString("kind"))) {
                                        card.addView(activity.createButton(new AdminActionRunnable(4, activity, id), activity.localize("حذف الصفحة أو المجموعة", "Remove page or group", "Retirer la page ou le groupe"), false));
                                    }
                                    if (activity.adminSection.equals("reports")) {
                                        card.addView(activity.createButton(new ActionRunnable(activity, id, item, 7), activity.localize("إغلاق البلاغ", "Resolve report", "Résoudre le signalement"), false));
                                    }
                                } else if (!activity.adminSection.equals("removed")) {
                                    if (activity.adminSection.equals("calls")) {
                                        card.addView(activity.createText(item.optString("caller_name") + " → " + item.optString("callee_name"), 13, activity.textColor));
                                        card.addView(activity.createText(item.optString("mode") + " · " + item.optString("status"), 11, activity.secondaryTextColor));
                                    } else if (activity.adminSection.equals("logs")) {
                                        card.addView(activity.createText(item.optString("action") + "\n" + item.optString("detail"), 12, activity.secondaryTextColor));
                                    }
                                } else {
                                    card.addView(activity.createText(item.optString("kind") + "\n" + item.optString("reason"), 12, activity.secondaryTextColor));
                                    // Restore appears only when the restored flag is 0, and a
                                    // missing flag also reads as 0 through optInt.
                                    if (item.optInt("restored") == 0) {
                                        card.addView(activity.createButton(new ActionRunnable(activity, item, id, 8), activity.localize("استعادة", "Restore", "Restaurer"), true));
                                    }
                                }
                            } else {
                                card.addView(activity.createText(item.optString("role") + " · " + item.optInt("posts"), 11, activity.secondaryTextColor));
                                card.addView(activity.createButton(new ActionRunnable(activity, item, id, 4), activity.localize("عرض الملف", "View profile", "Voir le profil"), false));
                                card.addView(activity.createButton(new MainActionTask(activity, item, 2), activity.localize("تعديل الحساب", "Edit member", "Modifier le membre"), false));
                                boolean suspended = item.optInt("suspended") == 1;
                                card.addView(activity.createButton(new ActionRunnable(activity, id, item, 5), activity.localize(suspended ? "استعادة الحساب" : "تعليق الحساب", suspended ? "Restore account" : "Suspend account", suspended ? "Restaurer le compte" : "Suspendre le compte"), false));
                                // Changing a role is offered only when the current profile's role
                                // is owner.
                                if ("owner".equals(activity.profile.optString("role"))) {
                                    card.addView(activity.createButton(new AdminActionRunnable(2, activity, id), activity.localize("تغيير الصلاحية", "Change role", "Changer le rôle"), false));
                                }
                                // The removal button is never shown on the card for the current
                                // user's own account.
                                if (!id.equals(activity.currentUserId)) {
                                    card.addView(activity.createButton(new AdminActionRunnable(3, activity, id), activity.localize("حذف من المنصة مع بيان السبب", "Remove with a reason", "Retirer avec un motif"), false));
                                }
                            }
                            long created = item.optLong("created");
                            // created is used as epoch milliseconds for Date. A zero or missing
                            // value hides the line, and formatting follows the device's default
                            // locale and time zone.
                            if (created > 0) {
                                card.addView(activity.createText(DateFormat.getDateTimeInstance().format(new Date(created)), 10, activity.secondaryTextColor));
                            }
                        }
                    }
                    if (items.length() == 0) {
                        container.addView(activity.createText(activity.localize("لا توجد نتائج", "No results", "Aucun résultat"), 13, activity.secondaryTextColor));
                    }
                    // Previous appears whenever adminOffset is above zero. MainActivityTask codes
                    // 16 and 17 back the Previous and Next buttons.
                    if (activity.adminOffset > 0) {
                        container.addView(activity.createButton(new MainActivityTask(activity, 16), activity.localize("السابق", "Previous", "Précédent"), false));
                    }
                    // A full page of 50 results means more may follow.
                    if (items.length() >= 50) {
                        container.addView(activity.createButton(new MainActivityTask(activity, 17), activity.localize("التالي", "Next", "Suivant"), false));
                    }
                }
                break;
            }
            default: {
                MainActivity activity = this.activity;
                LinearLayout container = this.container;
                // Reached for every mode outside 0 to 6. Pending page-management invites are drawn
                // first, one card each.
                JSONArray invites = MainActivity.optArray("invites", response);
                while (index < invites.length()) {
                    JSONObject invite = invites.optJSONObject(index);
                    if (invite != null) {
                        SectionLayout card = activity.addCard(container);
                        card.addView(activity.createText(invite.optString("title"), 16, activity.textColor));
                        card.addView(activity.createText(activity.localize("دعوة لإدارة الصفحة", "Page management invitation", "Invitation à gérer la page"), 12, activity.secondaryTextColor));
                        // Accept and Decline share the same invite object on SocketEventTask, with
                        // codes 14 and 15.
                        card.addView(activity.createButton(new SocketEventTask(activity, invite, 14), activity.localize("قبول الدعوة", "Accept invitation", "Accepter l’invitation"), true));
                        card.addView(activity.createButton(new SocketEventTask(activity, invite, 15), activity.localize("رفض", "Decline", "Refuser"), false));
                    }
                    index++;
                }
                LinearLayout pagesLayout = activity.createColumn();
                // The tab consumer receives pagesLayout and the response. The first fill below
                // draws the pages array, which corresponds to tab 0, Discover pages.
                activity.addTabs(container, new String[]{activity.localize("اكتشاف الصفحات", "Discover pages", "Découvrir"), activity.localize("الصفحات التي أديرها", "Managed pages", "Pages gérées")}, new LayoutIndexConsumer(activity, pagesLayout, response, 0));
                // The column is added after the tabs, so the list always sits below them.
                container.addView(pagesLayout);
                activity.renderPageList(pagesLayout, MainActivity.optArray("pages", response));
                break;
            }
        }
    }
}
