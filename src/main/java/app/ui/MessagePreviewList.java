/*
 * Shows a searchable, filterable list of chat conversations built from the JSON array in threads.
 * loadThreads sets fetching, renders a loading state and sends a request whose callback carries
 * the requestId captured at send time; reset increments requestId, so a reply to a request sent
 * before a reset carries a stale id. render rebuilds listContainer from scratch on every call. It
 * shows the error with a retry link, a loading placeholder, or sorted rows filtered by peer, the
 * unread filter and an accent-insensitive search, and an empty-state label when no row survives.
 * isPanelActive gates loading on the active flag, the current user and the activity lifecycle.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.menu.AppUtils;
import app.text.TaskRunnable;

import com.draverio.app.MainActivity;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All fields are plain public state that other classes read and write, and every method runs on
 * the main thread that owns the views.
 */
public final class MessagePreviewList {
    public final int primaryColor = 0xFF087F83;
    public final WeTalkHelper activityHolder;
    public final ChatActionConsumer themeProvider;
    public final MainActivityTask2 dataSourceB;
    public final MainActivityTask2 dataSourceC;
    public final Typeface jakartaFont;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * reset removes any pending run of this task from mainHandler, so a queued retry cannot fire
     * after the panel is torn down.
     */
    public final TaskRunnable retryTask = new TaskRunnable(6, this);
    /**
     * Each element is a thread object read through the keys peer, profile, last and unread;
     * non-object entries are skipped when rendering.
     */
    public JSONArray threads = new JSONArray();
    /**
     * loadThreads copies this value into its callback, and reset increments it, so a request sent
     * earlier no longer matches the current value.
     */
    public int requestId;
    public boolean fetching;
    /**
     * render tests only for "unread"; any other value shows every thread, but a value other than
     * "all" switches the empty label to the no-results text.
     */
    public String filter = "all";
    public String searchQuery = "";
    public String errorMessage = "";
    public android.widget.EditText searchField;
    public LinearLayout listContainer;
    public LinearLayout searchBar;
    public BoundedScrollView threadStore;
    public boolean active;
    /**
     * Must equal the activity's current user for isPanelActive to pass; rows whose peer equals it
     * are hidden, and it decides the "You:" prefix.
     */
    public String selfPeer = "";

    public MessagePreviewList(WeTalkHelper activityHolder, MainActivityTask2 dataSourceB, MainActivityTask2 dataSourceC, ChatActionConsumer themeProvider) {
        this.themeProvider = themeProvider;
        this.activityHolder = activityHolder;
        this.dataSourceB = dataSourceB;
        this.dataSourceC = dataSourceC;
        jakartaFont = FontLoader.load(400, (MainActivity) activityHolder.target, "jakarta");
    }

    /**
     * Returns an empty object instead of null so callers can chain optString and optInt and get
     * their defaults.
     */
    public static JSONObject lastMessage(JSONObject thread) {
        JSONObject last = thread.optJSONObject("last");
        return last == null ? new JSONObject() : last;
    }

    /**
     * All four checks must hold: the panel is active, selfPeer still matches the signed-in user,
     * and the activity is neither finishing nor destroyed.
     */
    public final boolean isPanelActive() {
        MainActivity activity = (MainActivity) activityHolder.target;
        return active && selfPeer.equals(activity.currentUserId) && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Clearing fetching together with the requestId bump lets the next loadThreads start at once
     * instead of waiting for the old reply.
     */
    public final void reset() {
        active = false;
        requestId++;
        fetching = false;
        mainHandler.removeCallbacks(retryTask);
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 12 dp gives 31.5, which rounds to 32 px.
     */
    public final int dpToPx(float value) {
        return Math.round(value * ((MainActivity) activityHolder.target).getResources().getDisplayMetrics().density);
    }

    public final TextView createLabel(String value, int sizeSp, int color) {
        TextView view = new TextView((MainActivity) activityHolder.target);
        view.setText(value);
        // Sizes below 12 sp are raised to 12, so the 11, 10 and 9 passed for previews, badges and
        // dates all render at 12 sp.
        view.setTextSize(Math.max(12, sizeSp));
        view.setTextColor(color);
        view.setTypeface(jakartaFont);
        view.setGravity(Gravity.START);
        view.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        return view;
    }

    public final void loadThreads() {
        // Returns while a request is in flight, so repeated calls never stack requests.
        if (!isPanelActive() || fetching) return;
        fetching = true;
        int currentRequest = requestId;
        // Rendering after fetching is set shows the loading placeholder at once when no threads
        // are cached yet.
        render();
        activityHolder.dispatchEvent("/api/community?op=chatThreads", null, new JsonResultCallback(this, currentRequest, 2));
    }

    public final void render() {
        // Does nothing until listContainer has been assigned.
        if (listContainer == null) return;
        listContainer.removeAllViews();
        // A non-empty error takes precedence over everything, even threads already cached.
        if (!errorMessage.isEmpty()) {
            TextView error = createLabel(errorMessage, 12, mutedColor);
            error.setGravity(Gravity.CENTER);
            error.setPadding(dpToPx(12), dpToPx(20), dpToPx(12), dpToPx(8));
            listContainer.addView(error);
            TextView retry = createLabel(localized("إعادة المحاولة", "Try again", "Réessayer"), 12, primaryColor);
            retry.setGravity(Gravity.CENTER);
            retry.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(20));
            // The tag lets other code find the retry view inside the container.
            retry.setTag("message-preview-retry");
            retry.setOnClickListener(new ActionButtonListener(this, 2));
            listContainer.addView(retry);
            return;
        }
        // The placeholder appears only while the list is empty; cached threads stay visible during
        // a refresh.
        if (fetching && threads.length() == 0) {
            TextView loading = createLabel(localized("\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0645\u062d\u0627\u062f\u062b\u0627\u062a\u2026", "Loading conversations…", "Chargement des discussions…"), 12, mutedColor);
            loading.setGravity(Gravity.CENTER);
            loading.setPadding(dpToPx(12), dpToPx(30), dpToPx(12), dpToPx(30));
            listContainer.addView(loading);
            return;
        }
        // Copies the non-null thread objects into a list so they can be sorted by ItemComparator
        // without changing threads itself.
        ArrayList<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < threads.length(); i++) {
            JSONObject thread = threads.optJSONObject(i);
            if (thread != null) sorted.add(thread);
        }
        Collections.sort(sorted, new ItemComparator(this));
        int visible = 0;
        for (JSONObject thread : sorted) {
            JSONObject profile = thread.optJSONObject("profile");
            if (profile == null) profile = new JSONObject();
            JSONObject last = thread.optJSONObject("last");
            if (last == null) last = new JSONObject();
            String peer = thread.optString("peer");
            // Because && binds tighter than ||, the unread test applies only when filter is
            // "unread"; threads with no peer or with the user's own peer are always skipped.
            if (peer.isEmpty() || peer.equals(selfPeer) || filter.equals("unread") && thread.optInt("unread") == 0) continue;
            // The body of a deleted message is left out, so its old text can never match a search.
            String search = profile.optString("name") + " " + (last.optInt("deleted") == 1 ? "" : last.optString("body"));
            // NFKD splits accented letters into base letter plus combining mark, the marks are
            // stripped and the text lowercased, so "Réessayer" becomes "reessayer". The query gets
            // the same treatment, and a blank query matches every row because contains("") is
            // true.
            String normalized = Normalizer.normalize(search == null ? "" : search, Normalizer.Form.NFKD).replaceAll("[\\p{M}]", "").toLowerCase(Locale.ROOT);
            String query = Normalizer.normalize(searchQuery.trim() == null ? "" : searchQuery.trim(), Normalizer.Form.NFKD).replaceAll("[\\p{M}]", "").toLowerCase(Locale.ROOT);
            if (!normalized.contains(query)) continue;
            visible++;
            listContainer.addView(createThreadRow(thread));
        }
        // The "no conversations" wording is used only when the query is blank and the filter is
        // "all"; otherwise the no-results wording appears.
        if (visible == 0) {
            TextView empty = createLabel(localized(searchQuery.trim().isEmpty() && filter.equals("all") ? "لا توجد محادثات بعد" : "لا توجد نتائج مطابقة", searchQuery.trim().isEmpty() && filter.equals("all") ? "No conversations yet" : "No matching chats", searchQuery.trim().isEmpty() && filter.equals("all") ? "Aucune discussion" : "Aucun résultat"), 12, mutedColor);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(dpToPx(14), dpToPx(40), dpToPx(14), dpToPx(40));
            empty.setMinimumHeight(dpToPx(160));
            listContainer.addView(empty);
        }
    }

    // Builds one conversation row: avatar, name, last message preview, time and unread badge.
    private LinearLayout createThreadRow(JSONObject thread) {
        JSONObject profile = thread.optJSONObject("profile");
        if (profile == null) profile = new JSONObject();
        JSONObject last = lastMessage(thread);
        String peer = thread.optString("peer");
        // The fallback applies only when the key is absent; a present but empty name reaches the
        // initial logic below as an empty string.
        String name = profile.optString("name", localized("عضو", "Member", "Membre"));
        MainActivity activity = (MainActivity) activityHolder.target;
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTag("message-preview-row-" + peer);
        row.setPadding(dpToPx(10), dpToPx(6), dpToPx(10), dpToPx(6));
        row.setMinimumHeight(dpToPx(72));

        FrameLayout avatar = new FrameLayout(activity);
        avatar.setBackground(roundedBackground(avatarColor, 24));
        avatar.setClipToOutline(true);
        if (profile.optString("avatar").isEmpty()) {
            // offsetByCodePoints takes one whole code point, so a name starting with an emoji
            // keeps both UTF-16 halves, giving a two-char initial.
            TextView initial = createLabel(name.isEmpty() ? "W" : name.substring(0, name.offsetByCodePoints(0, 1)), 19, primaryColor);
            initial.setGravity(Gravity.CENTER);
            avatar.addView(initial, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            activityHolder.loadImage(image, profile.optString("avatar"));
        }
        row.addView(avatar, new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60)));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dpToPx(11), 0, dpToPx(6), 0);
        // The check mark is the last character, and the span below colours just that character.
        TextView title = createLabel(name + (profile.optInt("verified") == 1 ? " \u2713" : ""), 16, unreadColor);
        if (profile.optInt("verified") == 1) {
            SpannableString styled = new SpannableString(title.getText());
            styled.setSpan(new ForegroundColorSpan(0xFF1684EF), Math.max(0, styled.length() - 1), styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(styled);
        }
        title.setTypeface(jakartaFont, thread.optInt("unread") > 0 ? Typeface.BOLD : Typeface.NORMAL);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);

        JSONObject lastPreview = lastMessage(thread);
        // The prefix is added when the last message was sent by selfPeer.
        String prefix = selfPeer.equals(lastPreview.optString("sender")) ? localized("أنت: ", "You: ", "Vous : ") : "";
        String body;
        // Order of precedence: deleted label first, then the message body, then the attachment
        // label for a message with an empty body.
        if (lastPreview.optInt("deleted") == 1) {
            body = localized("رسالة محذوفة", "Deleted message", "Message supprimé");
        } else if (!lastPreview.optString("body").isEmpty()) {
            body = lastPreview.optString("body");
        } else {
            body = localized("مرفق", "Attachment", "Pièce jointe");
        }
        TextView preview = createLabel(prefix + body, 11, thread.optInt("unread") > 0 ? unreadColor : mutedColor);
        preview.setTypeface(jakartaFont, thread.optInt("unread") > 0 ? Typeface.BOLD : Typeface.NORMAL);
        preview.setSingleLine();
        preview.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(preview);

        Locale locale = AppUtils.withLatinNumerals(Locale.forLanguageTag(activity.languageCode));
        // Formats as day, short month name, a middle dot and 24-hour time, with month names in the
        // resolved app locale.
        DateFormat format = new SimpleDateFormat("d MMM \u00b7 HH:mm", locale);
        // The value is read as milliseconds since the epoch, the unit that the Date constructor
        // takes.
        long created = last.optLong("created");
        texts.addView(createLabel(format.format(new Date(created)), 9, mutedColor));
        // Zero width with weight 1 makes the text column fill whatever space the avatar and the
        // optional badge leave.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        if (thread.optInt("unread") > 0) {
            // Counts above 99 are capped in the label: 150 shows "99+", while 7 shows "7".
            TextView badge = createLabel(thread.optInt("unread") > 99 ? "99+" : String.valueOf(thread.optInt("unread")), 10, 0xFFFFFFFF);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(dpToPx(4), 0, dpToPx(4), 0);
            badge.setBackground(roundedBackground(primaryColor, 20));
            badge.setMinimumWidth(dpToPx(20));
            row.addView(badge, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(20)));
        }
        // The click listener receives this row's profile and peer, so every row opens its own
        // conversation.
        row.setOnClickListener(new ClickActionListener(this, profile, peer, 5));
        return row;
    }

    public final android.graphics.drawable.GradientDrawable roundedBackground(int color, int radiusDp) {
        android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(radiusDp));
        return drawable;
    }

    /**
     * French and English are matched exactly; any other language code, including an empty one,
     * falls back to Arabic.
     */
    public final String localized(String ar, String en, String fr) {
        MainActivity activity = (MainActivity) activityHolder.target;
        return activity.languageCode.equals("fr") ? fr : activity.languageCode.equals("en") ? en : ar;
    }

    // Palette
    public int whiteColor = 0xFFFFFFFF;
    /**
     * These colours are read each time a row or label is built, so changing them affects only
     * later renders.
     */
    public int avatarColor = 0xFFE6F2EF;
    public int unreadColor = 0xFF202B3C;
    public int mutedColor = 0xFF89919F;
    public int dividerColor = 0xFFE8EEEA;
}
