/*
 * Builds and drives an in-app notifications panel inside a LinearLayout that the caller supplies,
 * either as a compact embedded card or as a full page. render resets all state and builds the
 * header, the sound and phone-push chips, the filter tabs, a status line and a scrollable list. It
 * then starts the first page load and posts refreshTask 15 seconds later. Loaded items live in
 * itemsById, and renderList redraws the whole list from that map, grouped into New, Today and
 * Earlier. loadPage and submit capture requestId and the current user for their callbacks,
 * isCurrent checks such a pair against live state, and cancelPending bumps requestId to invalidate
 * older pairs.
 */
package app.ui;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.R;

import app.text.TaskRunnable;
import app.text.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Holds one panel's views and paging state; its methods touch views and post to the main looper,
 * so they belong on the main thread.
 */
public final class NotificationsPanel {
    public final WeTalkHelper host;
    /**
     * Main-looper handler that carries refreshTask; cancelPending removes the task from it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable closeAction;
    public final Runnable retryAction;
    public final Runnable phoneStatusAction;
    public final Runnable phonePermissionAction;
    public LinearLayout rootLayout;
    public LinearLayout hiddenLayout;
    public TextView soundToggle;
    public TextView statusText;
    public LinearLayout listLayout;
    public BoundedScrollView scrollView;
    /**
     * Insertion-ordered map whose values are the notification JSONObjects; countUnread and
     * renderList read the values, and render clears the map.
     */
    public final LinkedHashMap itemsById = new LinkedHashMap();
    public final HashSet seenIds = new HashSet();
    public final Typeface typeface;
    /**
     * Paging cursor: loadPage reads its "created" and "id" to ask for older items, and renderList
     * offers "Load earlier" only while it is non-null.
     */
    public JSONObject cursor;
    /**
     * loading and saving each allow one request of their kind at a time; cancelPending clears
     * both.
     */
    public boolean loading, saving, endReached, embedded, initialized;
    /**
     * requestId is bumped by both render and cancelPending, so a callback holding an older value
     * fails isCurrent.
     */
    public int requestId, unreadCount;
    public String currentUser = "";
    public long openedAt;
    /**
     * Either "all" or "unread"; render resets it to "all".
     */
    public String filter = "all";
    public boolean active = true;
    public Runnable emptyAction = new DispatchRunnable(2);
    /**
     * Light-theme defaults; render overwrites all seven with the dark or light set on every call.
     */
    public int primaryColor = 0xff087f83, backgroundColor = 0xffffffff, accentColor = 0xfff7f8fa,
        tintColor = 0xffe6f2ef, textColor = 0xff202b3c, mutedColor = 0xff89919f, strokeColor = 0xffe8eeea;

    public final TaskRunnable refreshTask = new TaskRunnable(7, this);
    public MediaPlayer mediaPlayer;

    public NotificationsPanel(WeTalkHelper host, Runnable closeAction, Runnable retryAction, Runnable phoneStatusAction, Runnable phonePermissionAction) {
        this.host = host;
        this.closeAction = closeAction;
        this.retryAction = retryAction;
        this.phoneStatusAction = phoneStatusAction;
        this.phonePermissionAction = phonePermissionAction;
        typeface = FontLoader.load(400, (android.content.Context) host.target, "inter");
    }

    /**
     * Builds a JSONObject from alternating keys and values, turning each key into text with
     * String.valueOf. With an odd count, values[i + 1] overflows the array; that error, or any put
     * failure, is rethrown as IllegalArgumentException.
     */
    public static JSONObject jsonOf(Object... values) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < values.length; i += 2) json.put(String.valueOf(values[i]), values[i + 1]);
            return json;
        } catch (Exception error) {
            throw new IllegalArgumentException(error);
        }
    }

    public final void render(LinearLayout parent, boolean embeddedPanel) {
        // Cancelling first stops the old refresh and any sound and invalidates replies to the
        // previous render before state is rebuilt; requestId is then bumped a second time.
        cancelPending();
        active = true;
        requestId++;
        // Must be set before isSoundEnabled and loadPage below, since both key on currentUser.
        currentUser = ((MainActivity) host.target).currentUserId;
        embedded = embeddedPanel;
        rootLayout = parent;
        filter = "all";
        cursor = null;
        initialized = false;
        endReached = false;
        seenIds.clear();
        itemsById.clear();
        openedAt = System.currentTimeMillis();

        MainActivity activity = ((MainActivity) host.target);
        if (activity.darkMode) {
            primaryColor = 0xff83d0c4; backgroundColor = 0xff192827; accentColor = 0xff223533; tintColor = 0xff274741;
            textColor = 0xffedf2ec; mutedColor = 0xffb0c0b9; strokeColor = 0xff344a44;
        } else {
            primaryColor = 0xff087f83; backgroundColor = 0xffffffff; accentColor = 0xfff7f8fa; tintColor = 0xffe6f2ef;
            textColor = 0xff202b3c; mutedColor = 0xff89919f; strokeColor = 0xffe8eeea;
        }

        parent.removeAllViews();
        parent.setOrientation(LinearLayout.VERTICAL);
        // Only "ar" turns the panel right-to-left; every other language code lays out
        // left-to-right.
        parent.setLayoutDirection(activity.languageCode.equals("ar")
            ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        parent.setBackground(roundedBackground(backgroundColor, embedded ? 18 : 20));
        parent.setPadding(dp(12), dp(18), dp(12), dp(12));

        if (!embedded) rootLayout.addView(createText(localize("كل ما يصل إليك", "Everything that reaches you", "Tout ce qui vous arrive"), 9, mutedColor));

        LinearLayout header = createRow();
        header.setPadding(dp(7), 0, dp(7), dp(10));
        header.setMinimumHeight(dp(50));
        TextView title = createText(localize("الإشعارات", "Notifications", "Notifications"), 23, textColor);
        title.setTypeface(typeface, Typeface.BOLD);
        TextUtil.addViewWithWeight(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1, header, title);
        // The full page gets the Read all button; the embedded panel gets a close button after the
        // options icon instead.
        if (!embedded) {
            TextView readAll = createTextButton(localize("قراءة الكل", "Read all", "Tout lire"), 10, new NotificationSoundTask(this, 2));
            readAll.setTag("notice-read-all");
            header.addView(readAll);
        }
        // The setOnClickListener two lines down replaces the listener createIconButton installs,
        // so a click on this icon goes to ViewClickAction with the button itself, not to the
        // DispatchRunnable passed here.
        ImageButton options = createIconButton(localize("خيارات الإشعارات", "Notification options", "Options des notifications"), R.drawable.wt_more, new DispatchRunnable(2));
        options.setTag("notice-header-options");
        options.setOnClickListener(new ViewClickAction(this, options, 9));
        header.addView(options);
        if (embedded) header.addView(createIconButton(localize("إغلاق الإشعارات", "Close notifications", "Fermer les notifications"), R.drawable.wt_close, new NotificationSoundTask(this, 3)));
        rootLayout.addView(header);
        if (!embedded) rootLayout.addView(createText(localize("تفاعلات مجتمعك ورسائل الإدارة في مكان واحد.", "Community interactions and administration messages in one place.", "Les interactions et messages de l’administration au même endroit."), 10, mutedColor));

        WrapLayout actions = new WrapLayout(activity, 6);
        actions.setPadding(dp(14), dp(10), dp(14), dp(10));
        String soundWish = isSoundEnabled() ? localize("كتم صوت الإشعارات", "Mute notification sound", "Couper le son des notifications")
            : localize("تفعيل صوت الإشعارات", "Enable notification sound", "Activer le son des notifications");
        soundToggle = createTextButton(soundWish, 9, new NotificationSoundTask(this, 4));
        soundToggle.setContentDescription(localize("تبديل صوت الإشعارات داخل التطبيق", "Toggle in-app notification sound", "Activer le son des notifications dans l’application"));
        soundToggle.setTag("notice-sound-toggle");
        TextView testSound = createTextButton(localize("تجربة رنين الإشعارات", "Test notification sound", "Tester le son des notifications"), 9, new NotificationSoundTask(this, 5));
        testSound.setTag("notice-sound-test");
        SharedPreferences nativePush = activity.getSharedPreferences("native-push", MainActivity.MODE_PRIVATE);
        // Push counts as on only when both "enabled" and "registered" are true in the native-push
        // preferences; a missing key reads as false.
        boolean pushOn = nativePush.getBoolean("enabled", false) && nativePush.getBoolean("registered", false);
        String pushWish = pushOn ? localize("إشعارات الهاتف مفعّلة", "Phone notifications on", "Notifications activées")
            : localize("تفعيل إشعارات الهاتف", "Enable phone notifications", "Activer les notifications de l’appareil");
        TextView phonePush = createTextButton(pushWish, 9, pushOn ? phoneStatusAction : phonePermissionAction);
        phonePush.setTag("notice-phone-enable");
        // Shared styling for the three action chips, each capped at two lines with a trailing
        // ellipsis.
        for (TextView s : new TextView[] {soundToggle, testSound, phonePush}) {
            s.setGravity(Gravity.CENTER);
            s.setMaxLines(2);
            s.setEllipsize(TextUtils.TruncateAt.END);
            s.setBackground(roundedBackground(tintColor, 9));
            s.setPadding(dp(14), dp(10), dp(14), dp(10));
            s.setTypeface(typeface, Typeface.BOLD);
            actions.addView(s, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        rootLayout.addView(actions);
        hiddenLayout = createColumn();
        hiddenLayout.setVisibility(View.GONE);
        parent.addView(hiddenLayout);


        LinearLayout tabs = createRow();
        for (String tab : new String[] {"all", "unread"}) {
            String label = tab.equals("all") ? localize("الكل", "All", "Tout")
                : localize("غير المقروء", "Unread", "Non lu");
            TextView item = createTextButton(label, 11, new TaskRunner(this, tab, 16));
            item.setTag("notice-tab-" + tab);
            item.setGravity(Gravity.CENTER);
            // filter was just reset to "all", so the All tab always starts highlighted.
            item.setBackground(roundedBackground(tab.equals(filter) ? tintColor : Color.TRANSPARENT, 24));
            tabs.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(38)));
        }
        parent.addView(tabs);

        statusText = createText("", 11, mutedColor);
        statusText.setPadding(dp(5), dp(3), dp(5), dp(3));
        statusText.setVisibility(View.GONE);
        parent.addView(statusText);
        scrollView = new BoundedScrollView(this, activity);
        scrollView.setTag("notification-scroll");
        scrollView.setFillViewport(false);
        scrollView.setNestedScrollingEnabled(true);
        listLayout = createColumn();
        scrollView.addView(listLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // Full-page height is the screen minus 300dp, clamped to 240..600dp. At density 2.5 on a
        // 2000px screen, 2000 − 750 = 1250, which lies inside 600..1500, so the list is 1250px
        // tall. The embedded panel wraps its content instead.
        int listHeight = embedded ? Math.max(dp(160), Math.min(dp(330), screenHeight * 37 / 100))
            : Math.max(dp(240), Math.min(dp(600), screenHeight - dp(300)));
        parent.addView(scrollView, embedded ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        if (embedded) {
            TextView all = createTextButton(localize("عرض كل الإشعارات", "See all notifications", "Voir toutes les notifications"), 12, new NotificationSoundTask(this, 1));
            all.setGravity(Gravity.CENTER);
            all.setTypeface(typeface, Typeface.BOLD);
            all.setTag("notice-view-all");
            all.setBackground(roundedBackground(activity.darkMode ? accentColor : 0xfff7f8fa, 10));
            LinearLayout.LayoutParams allParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
            allParams.topMargin = dp(10);
            parent.addView(all, allParams);
        }
        // The first page loads non-silently; refreshTask follows 15 seconds later unless
        // cancelPending removes it first.
        loadPage(false, false);
        handler.postDelayed(refreshTask, 15000);
    }

    /**
     * Sends the item's "actor" as the id of a community friend operation; RequestActionTask with
     * code 2 is the success step handed to submit.
     */
    public final void sendFriendAction(final String action, final JSONObject item) {
        JSONObject body = jsonOf("op", "friend",
            "id", item.optString("actor"), "action", action);
        submit("/api/community", body, new RequestActionTask(this, item, 2));
    }

    public final void loadPage(final boolean next, final boolean silent) {
        // Does nothing when the panel is inactive, a load is already running, the signed-in user
        // changed since render, or a next page is asked for without a cursor.
        if (!active || loading || !currentUser.equals(((MainActivity) host.target).currentUserId) || (next && cursor == null)) return;
        loading = true;
        // The request id and user at call time travel with the callback, so the reply can later be
        // matched with isCurrent.
        final int task = requestId;
        final String user = currentUser;
        String path = "/api/notifications?unread=" + (filter.equals("unread") ? "1" : "0");
        // With filter "unread" and a cursor of created 500 and id "a b", the path becomes
        // /api/notifications?unread=1&before=500&beforeId=a%20b; a missing "created" sends 0.
        if (next) path += "&before=" + cursor.optLong("created") + "&beforeId=" + Uri.encode(cursor.optString("id"));
        setStatus(localize("جارٍ تحميل الإشعارات…", "Loading notifications…", "Chargement des notifications…"));
        host.dispatchEvent(path, null, new NoticesLoadCallback(this, task, user, next, silent));
    }

    /**
     * Counts every stored item that isSeen rejects, including dismissed ones and regardless of the
     * active filter.
     */
    public final int countUnread() {
        int count = 0;
        for (JSONObject item : (Collection<JSONObject>) itemsById.values()) if (!isSeen(item)) count++;
        return count;
    }

    /**
     * Posts {"op": operation, "id": id} through submit, so it is dropped while another save is
     * running.
     */
    public final void sendNotificationAction(final String operation, final String id) {
        submit("/api/notifications", jsonOf("op", operation, "id", id), new BitmapPostTask(this, operation, id, 26));
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated calls never duplicate rows; it
     * returns early when render has not yet built the list.
     */
    public final void renderList() {
        if (listLayout == null) return;
        listLayout.removeAllViews();
        ArrayList items = new ArrayList(itemsById.values());
        // ItemComparator with code 2 fixes the order of rows within each section.
        Collections.sort(items, new ItemComparator(2));
        // Local midnight today: a seen item created at or after it goes to Today, and an earlier
        // one goes to Earlier.
        Calendar dayStart = Calendar.getInstance();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        int shown = 0;
        // Makes three passes over the same sorted list, one per section, so each item lands in
        // exactly one section and sections appear as New, Today, Earlier.
        for (int section = 0; section < 3; section++) {
            LinearLayout group = createColumn();
            int count = 0;
            for (Object entry : items) {
                JSONObject item = (JSONObject) entry;
                // Dismissed items are hidden in both tabs; the unread tab also drops seen items,
                // which leaves only section 0.
                if (item.optInt("dismissed") == 1) continue;
                if (filter.equals("unread") && isSeen(item)) continue;
                // 0 = unread, 1 = seen today, 2 = seen earlier
                int bucket = isSeen(item)
                    ? (item.optLong("created") >= dayStart.getTimeInMillis() ? 1 : 2) : 0;
                if (bucket != section) continue;
                count++; shown++;
                LinearLayout row = createColumn();
                row.setTag("notification-row-" + item.optString("id"));
                row.setPadding(dp(7), dp(12), dp(7), dp(12));
                row.setMinimumHeight(dp(66));
                // Unread rows use the per-channel average of tint and background; in light mode
                // red is (0xe6 + 0xff) / 2 = 242.
                int unreadBackground = Color.rgb((Color.red(tintColor) + Color.red(backgroundColor)) / 2,
                    (Color.green(tintColor) + Color.green(backgroundColor)) / 2,
                    (Color.blue(tintColor) + Color.blue(backgroundColor)) / 2);
                row.setBackground(roundedBackground(isSeen(item) ? backgroundColor : unreadBackground, 12));
                LinearLayout main = createRow();

                MainActivity activity = ((MainActivity) host.target);
                MainActivity owner = ((MainActivity) host.target);
                FrameLayout avatarFrame = new FrameLayout(activity);
                // Turned off so the badge's negative margins can draw past the avatar's bounds.
                avatarFrame.setClipChildren(false);
                final String kind = item.optString("kind");
                ImageView avatar = new ImageView(owner);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                avatar.setBackground(roundedBackground(accentColor, 24));
                avatar.setClipToOutline(true);
                // The "W" default applies only when "name" is missing; an empty name is caught
                // below.
                final String name = item.optString("name", "W");
                if (kind.equals("admin")) {
                    avatar.setImageResource(R.drawable.launcher_art);
                    avatarFrame.addView(avatar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                } else if (!item.optString("avatar").isEmpty()) {
                    avatarFrame.addView(avatar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                    host.loadImage(avatar, item.optString("avatar"));
                } else {
                    // offsetByCodePoints takes the whole first code point, so a name starting with
                    // an emoji or other surrogate pair is not cut in half.
                    TextView letter = createText(name.isEmpty() ? "W" : name.substring(0, name.offsetByCodePoints(0, 1)), 19, primaryColor);
                    letter.setGravity(Gravity.CENTER);
                    letter.setBackground(roundedBackground(accentColor, 24));
                    avatarFrame.addView(letter, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                }
                ImageView badge = new ImageView(owner);
                // Badge icon by kind: friend, group and page_invite share one, admin has another,
                // message and comment share a third, and every other kind falls back to the heart.
                badge.setImageResource(kind.equals("friend") || kind.equals("group") || kind.equals("page_invite")
                    ? R.drawable.wt_friends : kind.equals("admin") ? R.drawable.wt_bell
                    : kind.equals("message") || kind.equals("comment")
                    ? R.drawable.wt_message : R.drawable.wt_heart);
                badge.setImageTintList(ColorStateList.valueOf(0xffffffff));
                badge.setPadding(dp(3), dp(3), dp(3), dp(3));
                // Badge colour by kind: only admin, comment and the three reaction kinds are
                // singled out, so message and the friend kinds share the last colour.
                badge.setBackground(roundedBackground(kind.equals("admin") ? 0xffb98b2b
                    : kind.equals("comment") ? 0xff24ad75
                    : kind.equals("react") || kind.equals("reaction") || kind.equals("story_react")
                    ? 0xffef668a : 0xff3484cc, 10));
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(dp(18),
                    dp(18), Gravity.BOTTOM | Gravity.END);
                // Negative margins push the 18dp badge 2dp past the bottom and end edges of the
                // 42dp avatar.
                badgeParams.bottomMargin = -dp(2);
                badgeParams.setMarginEnd(-dp(2));
                avatarFrame.addView(badge, badgeParams);
                main.addView(avatarFrame, new LinearLayout.LayoutParams(dp(42), dp(42)));
                LinearLayout text = createColumn();
                text.setPadding(dp(9), 0, dp(7), 0);
                if (item.optString("kind").equals("admin")) {
                    // Admin items show "title" as sender, falling back to a localized
                    // administration label, then the body, then a footer that adds "context_name"
                    // after a dot when present.
                    TextView sender = createText(item.optString("title", localize("إدارة Chatterly", "Chatterly administration", "Administration Chatterly")), 12, primaryColor);
                    sender.setTypeface(typeface, Typeface.BOLD);
                    text.addView(sender);
                    text.addView(createText(item.optString("body"), 11, textColor));
                    text.addView(createText(localize("إدارة Chatterly", "Chatterly administration", "Administration Chatterly")
                        + (item.optString("context_name").isEmpty() ? "" : " · " + item.optString("context_name")), 9, mutedColor));
                } else {
                    String noticeName = item.optString("name", localize("عضو", "Member", "Membre"));
                    // The name comes first, so the bold span from 0 to the name's length covers
                    // exactly the name.
                    String noticeText = noticeName + " " + item.optString("body");
                    TextView content = createText(noticeText, 11, textColor);
                    content.setLineSpacing(0, 1.8f);
                    SpannableString styled = new SpannableString(noticeText);
                    styled.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        noticeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content.setText(styled);
                    text.addView(content);
                }
                // Uses minute resolution relative to the time of rendering, so labels stay fixed
                // until the next renderList.
                CharSequence when = DateUtils.getRelativeTimeSpanString(
                    item.optLong("created"), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                TextView time = createText(when.toString(), 9, isSeen(item) ? mutedColor : primaryColor);
                time.setPadding(0, dp(4), 0, 0);
                text.addView(time);
                // Only the text column opens the item; the avatar, the dot and the options button
                // do not.
                text.setOnClickListener(new ViewClickAction(this, item, 8));
                main.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // Unread marker dot, omitted for seen rows.
                if (!isSeen(item)) main.addView(createText("●", 9, primaryColor));
                ImageButton rowOptions = createIconButton(localize("خيارات الإشعار",
                    "Notification options", "Options de la notification"), R.drawable.wt_more, new DispatchRunnable(2));
                rowOptions.setTag("notification-options-" + item.optString("id"));
                GradientDrawable optionsBg = roundedBackground(backgroundColor, 20);
                optionsBg.setStroke(dp(1), strokeColor);
                rowOptions.setBackground(optionsBg);
                // This ClickActionListener, given the item and the button, replaces the listener
                // that createIconButton set.
                rowOptions.setOnClickListener(new ClickActionListener(this, item, rowOptions, 7));
                main.addView(rowOptions, new LinearLayout.LayoutParams(dp(28), dp(30)));
                row.addView(main);
                // Accepts either boolean true or integer 1, the same two encodings isSeen allows.
                if (item.optBoolean("request_pending") || item.optInt("request_pending") == 1) {
                    LinearLayout actions = createRow();
                    TextView accept = createTextButton(localize("قبول الطلب", "Accept request", "Accepter la demande"), 10, new RequestActionTask(this, item, 0));
                    accept.setTag("notice-accept-" + item.optString("id"));
                    accept.setGravity(Gravity.CENTER);
                    accept.setTextColor(0xffffffff);
                    accept.setBackground(roundedBackground(primaryColor, 8));
                    TextView reject = createTextButton(localize("رفض الطلب", "Decline request", "Refuser la demande"), 10, new RequestActionTask(this, item, 1));
                    reject.setTag("notice-reject-" + item.optString("id"));
                    reject.setGravity(Gravity.CENTER);
                    reject.setBackground(roundedBackground(accentColor, 8));
                    LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(0, dp(31), 1);
                    // The 51dp start margin equals the 42dp avatar plus the 9dp text padding,
                    // which lines the Accept button up with the text column.
                    left.setMarginStart(dp(51));
                    left.setMarginEnd(dp(5));
                    actions.addView(accept, left);
                    actions.addView(reject, new LinearLayout.LayoutParams(0, dp(31), 1));
                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rowParams.topMargin = dp(7);
                    row.addView(actions, rowParams);
                }
                group.addView(row);
            }
            // An empty section gets neither a heading nor its group.
            if (count > 0) {
                TextView heading = createText(section == 0
                    ? localize("الجديد", "New", "Nouveau")
                    : (section == 1 ? localize("اليوم", "Today", "Aujourd’hui")
                    : localize("سابقًا", "Earlier", "Plus tôt")), 12, textColor);
                heading.setTypeface(typeface, Typeface.BOLD);
                heading.setPadding(dp(7), dp(10), dp(7), dp(5));
                listLayout.addView(heading);
                listLayout.addView(group);
            }
        }
        // The empty message is held back while a load is running, so it does not flash before the
        // first page arrives.
        if (shown == 0 && !loading) {
            TextView empty = createText(localize("كل شيء هادئ الآن.\nستظهر إشعاراتك الجديدة هنا.", "Everything is quiet for now.\nNew notifications will appear here.", "Tout est calme pour l’instant.\nVos nouvelles notifications apparaîtront ici."), 12, mutedColor);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(dp(12), dp(28), dp(12), dp(28));
            listLayout.addView(empty);
        }
        // Shown after the items whenever a paging cursor exists.
        if (cursor != null) {
            TextView more = createTextButton(localize("عرض الإشعارات السابقة", "Load earlier notifications", "Voir les notifications précédentes"), 11, new NotificationSoundTask(this, 0));
            more.setTag("notice-load-older");
            more.setGravity(Gravity.CENTER);
            listLayout.addView(more, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        }
    }

    public final void openNotification(JSONObject item) {
        String kind = item.optString("kind"), id = item.optString("id");
        // Maps the group, page and story kinds to their own target types and every other kind to
        // "post"; the notification's own "id" is passed as the target id.
        String type = kind.equals("group") ? "group" : kind.equals("page") ? "page" : kind.equals("story") ? "story" : "post";
        openTarget(type, id);
    }

    public final void cancelPending() {
        // Clearing active and bumping requestId makes isCurrent false for every reply already in
        // flight; loading and saving are cleared so the next render can start requests at once.
        active = false;
        requestId++;
        loading = false;
        saving = false;
        handler.removeCallbacks(refreshTask);
        stopSound();
    }

    public final void openTarget(String type, String id) {
        // The panel is stopped before it closes, so no late callback or refresh touches it; only
        // then does the host navigate.
        cancelPending();
        closeAction.run();
        host.navigate(type, id);
    }

    public final void playSound() {
        // No sound while NativeCallActivity reports a call.
        if (NativeCallActivity.activeCall) return;
        // Releases any previous player, so only one sound plays at a time.
        stopSound();
        try {
            mediaPlayer = MediaPlayer.create(((MainActivity) host.target), R.raw.notification);
            // MediaPlayer.create returns null when the resource cannot be prepared; that case ends
            // quietly.
            if (mediaPlayer == null) return;
            mediaPlayer.setOnCompletionListener(new PlaybackEndListener(2, this));
            mediaPlayer.setOnErrorListener(new MediaErrorListener(1, this));
            mediaPlayer.start();
        } catch (Exception error) {
            // Any failure releases the half-built player and shows a localized message.
            stopSound();
            host.showMessage(localize("تعذر تشغيل الرنة", "Could not play the sound", "Impossible de lire le son"));
        }
    }

    public final void stopSound() {
        if (mediaPlayer == null) return;
        try {
            // stop can throw in some player states; the error is ignored so that release still
            // runs.
            mediaPlayer.stop();
        } catch (Exception ignored) {
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }

    public static boolean isSeen(JSONObject notice) {
        // seen may arrive as a boolean or as 1, and optBoolean reads the number 1 as false, so
        // both checks are needed.
        return notice.optBoolean("seen") || notice.optInt("seen") == 1;
    }

    public final TextView createText(String text, int sp, int color) {
        TextView view = new TextView(((MainActivity) host.target));
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(typeface);
        // FIRST_STRONG lets mixed Arabic and Latin text take its direction from its first strong
        // character.
        view.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        view.setGravity(Gravity.START);
        return view;
    }

    public final TextView createTextButton(String text, int sp, final Runnable action) {
        // Text buttons are plain text views in primaryColor, with clicks routed through
        // GuardedClickListener.
        TextView view = createText(text, sp, primaryColor);
        view.setPadding(dp(8), dp(6), dp(8), dp(6));

        view.setOnClickListener(new GuardedClickListener(this, action, 1));
        return view;
    }

    public final ImageButton createIconButton(String description, int image, final Runnable action) {
        ImageButton button = new ImageButton(((MainActivity) host.target));
        button.setImageResource(image);
        button.setImageTintList(ColorStateList.valueOf(mutedColor));
        button.setContentDescription(description);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(dp(7), dp(7), dp(7), dp(7));
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(32), dp(32)));
        button.setOnClickListener(new GuardedClickListener(this, action, 0));
        return button;
    }

    public final LinearLayout createColumn() {
        LinearLayout layout = new LinearLayout(((MainActivity) host.target));
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    public final LinearLayout createRow() {
        LinearLayout layout = new LinearLayout(((MainActivity) host.target));
        // Horizontal by LinearLayout default, with children centred vertically.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    public final void submit(String operation, JSONObject payload, Runnable success) {
        // Same guards as loadPage but on saving, so a second save is dropped, not queued.
        if (!active || saving || !currentUser.equals(((MainActivity) host.target).currentUserId)) return;
        saving = true;
        final int task = requestId;
        final String user = currentUser;
        setStatus(localize("جارٍ الحفظ…", "Saving…", "Enregistrement…"));
        host.dispatchEvent(operation, payload, new ScopedCallback(this, task, user, success, 4));
    }

    public final void setStatus(String message) {
        statusText.setText(message);
        // Null or empty text hides the status line.
        statusText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public final GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // The radius is given in dp and converted to pixels here.
        shape.setCornerRadius(dp(radius));
        return shape;
    }

    public final boolean isSoundEnabled() {
        // Uses a per-user key "enabled:<user>" with a default of true, so sound stays on until a
        // user turns it off.
        return ((MainActivity) host.target).getSharedPreferences("notification-sound", MainActivity.MODE_PRIVATE).getBoolean("enabled:" + currentUser, true);
    }

    public final int dp(float value) {
        // Rounds to the nearest pixel: dp(12) at density 2.75 gives 33.
        return Math.round(value * ((MainActivity) host.target).getResources().getDisplayMetrics().density);
    }

    public final String localize(String arabic, String english, String french) {
        // Any code other than "fr" or "en", including "ar" and unknown codes, gets the Arabic
        // text.
        if (((MainActivity) host.target).languageCode.equals("fr")) return french;
        if (((MainActivity) host.target).languageCode.equals("en")) return english;
        return arabic;
    }

    public final boolean isCurrent(int task, String user) {
        // True only while the panel is active, the task matches the latest requestId, the same
        // user is signed in and the activity is neither finishing nor destroyed.
        return active && task == requestId && user.equals(((MainActivity) host.target).currentUserId) && !((MainActivity) host.target).isFinishing() && !((MainActivity) host.target).isDestroyed();
    }
}
