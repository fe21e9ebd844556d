/*
 * Pairs a network request with handling of its JSON reply, the int kind choosing both the request
 * in run and the reaction in onResult2. The value string carries the one input each kind needs: a
 * path, a push token, a document path, an item id or a user id. run posts to the activity's
 * ApiClient for most kinds, fetches one of three fixed HTML pages for kind 3, and throws
 * IOException on failure. onResult2 either builds a searchable call-history dialog (kind 0) or
 * stores a voice-message upload result for the open thread (every other kind). Both methods read
 * shared state from the MainActivity passed in, and onResult2 drops replies that arrive after the
 * user, screen or activity has changed.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.menu.AppUtils;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import app.io.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.util.ActivityUtils;

public final class ResponseTask implements JsonCallback3, JsonRequest {
    /**
     * Selects the branch in both methods; run treats 0 and unlisted values like 1, while onResult2
     * treats every kind except 0 as the voice-message case.
     */
    public final int kind;
    public final MainActivity activity;
    /**
     * Its meaning depends on kind: the request path for 1 and unlisted kinds, a push token for 2
     * and 7, a document path for 3, an item id for 4, 5, 6 and 8, and in onResult2 the user id for
     * kind 0 or the thread peer id otherwise.
     */
    public final String value;

    public ResponseTask(int kind, MainActivity activity, String value) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public JSONObject run() throws IOException {
        switch (this.kind) {
            case 1:
                // Posts to the path in value with a null body and returns the server reply
                // unchanged.
                return this.activity.apiClient.postJson(this.value, null);
            case 2:
                // Registers value as a push token with platform "android"; case 7 sends the
                // matching "remove" op with the same token field.
                return this.activity.apiClient.postJson("/api/native-push", MainActivity.jsonOf("op", "register", "token", this.value, "platform", "android"));
            case 3: {
                ApiClient client = this.activity.apiClient;
                // The check uses exact string equality, so "/terms.html" passes while "terms.html"
                // or "/terms.html?x" throws before any connection is opened.
                List<String> documents = Arrays.asList("/terms.html", "/privacy.html", "/child-safety.html");
                String path = this.value;
                // Only the known legal pages may be fetched.
                if (!documents.contains(path)) {
                    throw new IOException("Invalid document");
                }
                // A raw connection is used here rather than postJson because the reply is HTML;
                // the finally block disconnects it whether the status check or the read throws.
                HttpsURLConnection connection = client.openConnection(path);
                String html;
                try {
                    connection.setRequestProperty("Accept", "text/html");
                    // Any status other than 200 fails the task with IOException instead of
                    // returning partial content.
                    if (connection.getResponseCode() != 200) {
                        throw new IOException("Document unavailable");
                    }
                    // The body is read through ApiClient.readLimited with a cap of 524288 bytes
                    // (512 KiB) and decoded as UTF-8.
                    html = new String(ApiClient.readLimited(connection.getInputStream(), 524288), StandardCharsets.UTF_8);
                } finally {
                    connection.disconnect();
                }
                // Wraps the page as {"html": ...} so callers receive a JSONObject like every other
                // kind.
                return MainActivity.jsonOf("html", html);
            }
            case 4:
                // Kinds 4, 5 and 8 each send one op ("typing", "mediaView", "storyView") for the
                // id in value to /api/community and return the reply as is.
                return this.activity.apiClient.postJson("/api/community", MainActivity.jsonOf("op", "typing", "id", this.value));
            case 5:
                return this.activity.apiClient.postJson("/api/community", MainActivity.jsonOf("op", "mediaView", "id", this.value));
            case 6: {
                String id = this.value;
                MainActivity mainActivity = this.activity;
                Handler handler = mainActivity.mainHandler;
                try {
                    return mainActivity.apiClient.postJson("/api/community", MainActivity.jsonOf("op", "mediaStats", "id", id));
                } finally {
                    // Posting from finally queues ActivityRunnable kind 27 for this id on the main
                    // handler whether postJson returns or throws; the reply or the exception still
                    // leaves this method normally.
                    handler.post(new ActivityRunnable(27, mainActivity, id));
                }
            }
            case 7:
                return this.activity.apiClient.postJson("/api/native-push", MainActivity.jsonOf("op", "remove", "token", this.value));
            case 8:
                return this.activity.apiClient.postJson("/api/community", MainActivity.jsonOf("op", "storyView", "id", this.value));
            default:
                // Kind 0 and any unlisted kind end up here and behave exactly like kind 1.
                return this.activity.apiClient.postJson(this.value, null);
        }
    }

    @Override
    public void onResult2(JSONObject response) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // Drops the reply if a different user is now signed in or the activity is
                // finishing or destroyed, since a dialog cannot be shown on an activity that is
                // going away.
                if (!this.value.equals(mainActivity.currentUserId) || mainActivity.isFinishing() || mainActivity.isDestroyed()) {
                    return;
                }
                LinearLayout root = mainActivity.newVerticalLayout();
                // The one-element array is handed to ActionRunnable3 before the dialog exists and
                // is filled only after create below, so anything reading it earlier sees null.
                final AlertDialog[] dialogHolder = {null};
                final ActionRunnable3 dialogAction = new ActionRunnable3(3, dialogHolder);
                final WeTalkHelper helper = new WeTalkHelper(0, mainActivity);
                // Rows are built with helper.target cast to MainActivity, while the header uses
                // mainActivity directly; the cast throws if target is not a MainActivity.
                final MainActivity context = (MainActivity) helper.target;
                final JSONArray history = response.optJSONArray("history");
                final CallOrEditConsumer callConsumer = new CallOrEditConsumer(mainActivity, dialogAction, 0);
                final String userId = mainActivity.currentUserId;
                // Each colour has a dark-mode and a light-mode value, picked once here and reused
                // for the header, the search field and every row.
                int backgroundColor = mainActivity.darkMode ? -15128537 : -1;
                int fieldColor = mainActivity.darkMode ? -14535373 : -526086;
                int textColor = mainActivity.darkMode ? -1182996 : -14668996;
                int mutedColor = mainActivity.darkMode ? -5193543 : -7761505;
                int accentColor = mainActivity.darkMode ? -8138556 : -16220285;
                root.setOrientation(1);
                root.setPadding(ActivityUtils.dp(root, 14.0f), ActivityUtils.dp(root, 14.0f), ActivityUtils.dp(root, 14.0f), ActivityUtils.dp(root, 14.0f));
                root.setBackgroundColor(backgroundColor);
                // Switches to right-to-left layout only when the language code is "ar"; every
                // other code keeps the left-to-right direction.
                root.setLayoutDirection(mainActivity.languageCode.equals("ar") ? 1 : 0);
                LinearLayout header = new LinearLayout(mainActivity);
                header.setGravity(Gravity.CENTER_VERTICAL);
                TextView titleView = new TextView(mainActivity);
                titleView.setText(ActivityUtils.localized(mainActivity.languageCode, "سجل المكالمات", "Call history", "Historique des appels"));
                ActivityUtils.styleText(titleView, 17, textColor, 600);
                header.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0f));
                ImageButton closeButton = new ImageButton(mainActivity);
                closeButton.setImageResource(R.drawable.wt_close);
                closeButton.setImageTintList(ColorStateList.valueOf(mutedColor));
                closeButton.setBackgroundColor(0);
                closeButton.setContentDescription(ActivityUtils.localized(mainActivity.languageCode, "إغلاق", "Close", "Fermer"));
                closeButton.setOnClickListener(new ActionClickListener2(helper, userId, dialogAction, 0));
                header.addView(closeButton, new LinearLayout.LayoutParams(ActivityUtils.dp(root, 32.0f), ActivityUtils.dp(root, 32.0f)));
                root.addView(header);
                TextView subtitleView = new TextView(mainActivity);
                subtitleView.setText(ActivityUtils.localized(mainActivity.languageCode, "المكالمات الواردة والصادرة والفائتة", "Incoming, outgoing and missed calls", "Appels entrants, sortants et manqués"));
                ActivityUtils.styleText(subtitleView, 10, mutedColor, 400);
                root.addView(subtitleView);
                EditText searchField = new EditText(mainActivity);
                searchField.setHint(ActivityUtils.localized(mainActivity.languageCode, "بحث في سجل المكالمات", "Search call history", "Rechercher dans les appels"));
                ActivityUtils.styleText(searchField, 12, textColor, 400);
                searchField.setHintTextColor(mutedColor);
                searchField.setSingleLine(true);
                searchField.setPadding(ActivityUtils.dp(searchField, 12.0f), 0, ActivityUtils.dp(searchField, 12.0f), 0);
                GradientDrawable searchBackground = new GradientDrawable();
                searchBackground.setColor(fieldColor);
                searchBackground.setCornerRadius(ActivityUtils.dp(searchField, 14.0f));
                searchField.setBackground(searchBackground);
                LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(-1, ActivityUtils.dp(searchField, 40.0f));
                searchParams.topMargin = ActivityUtils.dp(searchField, 12.0f);
                searchParams.bottomMargin = ActivityUtils.dp(searchField, 10.0f);
                root.addView(searchField, searchParams);
                // searchView and content are aliases of searchField and root, used later to attach
                // the filter and to fill the ScrollView.
                final TextView searchView = searchField;
                final ViewGroup content = root;
                LinearLayout listLayout = new LinearLayout(mainActivity);
                final WeTalkHelper rowHelper = helper;
                listLayout.setOrientation(1);
                root.addView(listLayout);
                // rows and rowNames grow together, one entry each per shown row, so index k of
                // rowNames is the lower-cased name for rows[k]; FilterTextWatcher receives both
                // lists.
                final ArrayList rows = new ArrayList();
                final ArrayList rowNames = new ArrayList();
                // Names and avatars come from the current user's cached "profiles" array, not from
                // the history reply; a missing array gives every row the fallback profile.
                final JSONArray profiles = mainActivity.currentUser.optJSONArray("profiles");
                int i = 0;
                // A null history goes straight to the empty state; null entries are skipped
                // without adding a row, which keeps rows and rowNames aligned.
                while (history != null && i < history.length()) {
                    JSONObject entry = history.optJSONObject(i);
                    if (entry != null) {
                        // The other party is whichever side is not the current user: with user
                        // "u1", caller "u1" and callee "u2" this gives "u2" and the row reads
                        // Outgoing; with caller "u2" it also gives "u2" and the row reads
                        // Incoming.
                        String otherId = userId.equals(entry.optString("caller")) ? entry.optString("callee") : entry.optString("caller");
                        // Falls back to an empty profile when the other party is unknown.
                        JSONObject profile = new JSONObject();
                        // Linear scan over the profiles; the first profile whose id matches wins,
                        // and later duplicates are ignored.
                        for (int j = 0; profiles != null && j < profiles.length(); j++) {
                            JSONObject candidate = profiles.optJSONObject(j);
                            if (candidate != null && otherId.equals(candidate.optString("id"))) {
                                profile = candidate;
                                break;
                            }
                        }
                        // An unknown party, or a profile without "name", is shown with the
                        // localized "Member" label, which is also what the search matches.
                        final String name = profile.optString("name", ActivityUtils.localized(context.languageCode, "عضو", "Member", "Membre"));
                        LinearLayout row = new LinearLayout(context);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setMinimumHeight(ActivityUtils.dp(row, 66.0f));
                        row.setTag("followxa-call-" + entry.optString("id"));
                        row.setPadding(0, ActivityUtils.dp(row, 8.0f), 0, ActivityUtils.dp(row, 8.0f));
                        ImageView avatarView = new ImageView(context);
                        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        GradientDrawable avatarBackground = new GradientDrawable();
                        avatarBackground.setColor(fieldColor);
                        avatarBackground.setCornerRadius(ActivityUtils.dp(avatarView, 20.0f));
                        avatarView.setBackground(avatarBackground);
                        avatarView.setClipToOutline(true);
                        row.addView(avatarView, new LinearLayout.LayoutParams(ActivityUtils.dp(row, 40.0f), ActivityUtils.dp(row, 40.0f)));
                        // Without an avatar URL the placeholder icon is tinted with the muted
                        // colour; otherwise loading is left to rowHelper.loadImage.
                        if (profile.optString("avatar").isEmpty()) {
                            avatarView.setImageResource(R.drawable.wt_profile);
                            avatarView.setImageTintList(ColorStateList.valueOf(mutedColor));
                        } else {
                            rowHelper.loadImage(avatarView, profile.optString("avatar"));
                        }
                        LinearLayout textColumn = new LinearLayout(context);
                        textColumn.setOrientation(1);
                        textColumn.setPadding(ActivityUtils.dp(row, 10.0f), 0, ActivityUtils.dp(row, 10.0f), 0);
                        TextView nameView = new TextView(context);
                        ActivityUtils.styleText(nameView, 12, textColor, 600);
                        nameView.setText(name);
                        nameView.setSingleLine(true);
                        nameView.setEllipsize(TextUtils.TruncateAt.END);
                        textColumn.addView(nameView);
                        TextView detailView = new TextView(context);
                        ActivityUtils.styleText(detailView, 9, mutedColor, 400);
                        // Joins the direction with the "created" timestamp, which DateUtils reads
                        // as epoch milliseconds, passed through AppUtils.toLatinDigits; a
                        // missing "created" gives 0.
                        detailView.setText((userId.equals(entry.optString("caller")) ? ActivityUtils.localized(context.languageCode, "صادرة", "Outgoing", "Sortant") : ActivityUtils.localized(context.languageCode, "واردة", "Incoming", "Entrant")) + " · " + AppUtils.toLatinDigits(DateUtils.formatDateTime(context, entry.optLong("created"), 17)));
                        textColumn.addView(detailView);
                        row.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        ImageButton callButton = new ImageButton(context);
                        // Only mode "video" shows the video icon; any other or missing mode shows
                        // the phone icon.
                        callButton.setImageResource("video".equals(entry.optString("mode")) ? R.drawable.wt_wm_video : R.drawable.wt_wm_phone);
                        callButton.setImageTintList(ColorStateList.valueOf(accentColor));
                        GradientDrawable callButtonBackground = new GradientDrawable();
                        callButtonBackground.setColor(fieldColor);
                        callButtonBackground.setCornerRadius(ActivityUtils.dp(callButton, 10.0f));
                        callButton.setBackground(callButtonBackground);
                        callButton.setPadding(ActivityUtils.dp(callButton, 8.0f), ActivityUtils.dp(callButton, 8.0f), ActivityUtils.dp(callButton, 8.0f), ActivityUtils.dp(callButton, 8.0f));
                        callButton.setContentDescription(ActivityUtils.localized(context.languageCode, "إعادة الاتصال", "Call back", "Rappeler") + " · " + name);
                        // The call-back click receives the whole history entry together with
                        // callConsumer, which was constructed with dialogAction.
                        callButton.setOnClickListener(new CallBackClickListener(rowHelper, userId, callConsumer, entry, 0));
                        row.addView(callButton, new LinearLayout.LayoutParams(ActivityUtils.dp(row, 36.0f), ActivityUtils.dp(row, 36.0f)));
                        listLayout.addView(row, new LinearLayout.LayoutParams(-1, -2));
                        rows.add(row);
                        // Locale.ROOT keeps the stored lower-case key the same on every device
                        // locale, avoiding cases such as the Turkish dotted i.
                        rowNames.add(name.toLowerCase(Locale.ROOT));
                    }
                    i++;
                }
                // Missing history, an empty array or only null entries all lead here and add a
                // single "No calls yet" text; the filter is still attached, with empty lists.
                if (rows.isEmpty()) {
                    TextView emptyView = new TextView(context);
                    ActivityUtils.styleText(emptyView, 12, mutedColor, 400);
                    emptyView.setText(ActivityUtils.localized(context.languageCode, "لا توجد مكالمات بعد", "No calls yet", "Aucun appel pour le moment"));
                    emptyView.setPadding(0, ActivityUtils.dp(content, 20.0f), 0, ActivityUtils.dp(content, 20.0f));
                    listLayout.addView(emptyView);
                }
                searchView.addTextChangedListener(new FilterTextWatcher(rows, rowNames));
                MainActivity dialogContext = mainActivity;
                ScrollView scrollView = new ScrollView(dialogContext);
                scrollView.setBackgroundColor(-1);
                // root is wrapped in a ScrollView so long histories scroll inside the dialog.
                scrollView.addView(content);
                // dialogHolder is filled here, after every listener has been created, and the
                // dialog is shown right after.
                dialogHolder[0] = new AlertDialog.Builder(dialogContext).setView(scrollView).create();
                dialogHolder[0].show();
                // getWindow can return null, so background and size are set only when a window
                // exists; -1 in setLayout is MATCH_PARENT, which makes the dialog fill the screen.
                if (dialogHolder[0].getWindow() != null) {
                    dialogHolder[0].getWindow().setBackgroundDrawable(new ColorDrawable(-1));
                    dialogHolder[0].getWindow().setLayout(-1, -1);
                    return;
                }
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                // Applies the reply only while the thread with the peer in value is still open;
                // otherwise the upload result is discarded.
                if (!mainActivity.currentTab.equals("thread") || !this.value.equals(mainActivity.peerId)) {
                    return;
                }
                // Missing "url" or "type" are stored as empty strings by optString;
                // updateComposerState runs only after both fields are set.
                mainActivity.attachmentUrl = response.optString("url");
                mainActivity.attachmentMime = response.optString("type");
                mainActivity.updateComposerState();
                mainActivity.showToast(mainActivity.localize("الرسالة الصوتية جاهزة. اضغط إرسال لإرسالها.", "Voice message ready. Tap Send to send it.", "Message vocal prêt. Appuyez sur Envoyer pour l’envoyer."));
                return;
            }
        }
    }
}
