/*
 * Runs one of 29 UI actions on the activity. The action is chosen by the integer given at
 * construction, so one Runnable class can serve as a click handler or callback in many places.
 * Some cases create more instances of this class with other codes (22, 23, 25, 27, 28) and pass
 * them as callbacks to the panels they build, so the codes also act as a small internal protocol.
 * Most cases hand off to one activity method. Cases 1, 2, 3, 9, 14 and 21 build overlays, dialogs
 * or intents inline. Whether a tap opens or closes an overlay depends on whether activity fields
 * such as contentFrame4 and bottomFrame are null; any code outside 0–28 runs the default branch.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.io.ApiClient;
import app.text.TextUtil;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** Runs one of several UI actions on the activity, selected by {@code classId}. */
public final class MainActivityTask2 implements Runnable {
    /**
     * Action code, fixed at construction; run() switches on it, and any value without a matching
     * case falls to default.
     */
    public final int classId;
    /**
     * Activity whose fields every case reads and writes. Because the cases create and attach
     * views, run() has to be called on the UI thread.
     */
    public final MainActivity activity;

    public MainActivityTask2(MainActivity mainActivity, int i) {
        this.classId = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z;
        // Both fields are copied into locals once; the rest of run() uses only the locals.
        final int i = this.classId;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                z = MainActivity.isForeground;
                mainActivity.buildNativeMenu();
                return;
            case 1:
                // The checks are ordered: if overlayFrame2 exists, this code opens the messages
                // tab instead. If the preview overlay is already shown, the same action closes it.
                // Only when neither is present does it build a new preview.
                if (mainActivity.overlayFrame2 != null) {
                    mainActivity.openTab("messages");
                    return;
                }
                if (mainActivity.contentFrame4 != null) {
                    mainActivity.dismissOverlays();
                    return;
                }
                // Any other menu, preview or overlay state is cleared first, so only this overlay
                // is attached when the build finishes.
                mainActivity.dismissMenu();
                mainActivity.clearPreview();
                mainActivity.resetOverlayState();
                // contentFrame4 is assigned at once, so the next call of code 1 finds it non-null
                // and dismisses instead of stacking a second overlay.
                FrameLayout frameLayout = new FrameLayout(mainActivity);
                mainActivity.contentFrame4 = frameLayout;
                frameLayout.setTag("message-preview-overlay");
                // A full-size empty view is added before the card so it sits underneath it and
                // catches taps outside the card, running MainMenuClickListener with code 4.
                View view = new View(mainActivity);
                view.setContentDescription(mainActivity.localize("إغلاق المحادثات", "Close chats", "Fermer les discussions"));
                view.setOnClickListener(new MainMenuClickListener(mainActivity, 4));
                mainActivity.contentFrame4.addView(view, new FrameLayout.LayoutParams(-1, -1));
                LinearLayout newVerticalLayout = mainActivity.newVerticalLayout();
                GradientDrawable roundedBackground = mainActivity.roundedBackground(mainActivity.cardColor, 18);
                roundedBackground.setStroke(mainActivity.dp(1.0f), mainActivity.borderColor);
                newVerticalLayout.setBackground(roundedBackground);
                newVerticalLayout.setClipToOutline(true);
                newVerticalLayout.setElevation(mainActivity.dp(10.0f));
                // The card is the smaller of 470dp and the screen width minus 20dp. At density 3
                // on a 1080px-wide screen, 470dp is 1410px and 1080−60 is 1020px, so the card is
                // 1020px. Gravity 8388661 is top|end, so the card sits in the top corner on the
                // end side, which flips in RTL.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.min(mainActivity.dp(470.0f), mainActivity.getResources().getDisplayMetrics().widthPixels - mainActivity.dp(20.0f)), -2, 8388661);
                layoutParams.setMargins(mainActivity.dp(10.0f), mainActivity.dp(8.0f), mainActivity.dp(10.0f), mainActivity.dp(12.0f));
                mainActivity.contentFrame4.addView(newVerticalLayout, layoutParams);
                // The overlay covers all of contentFrame2 (MATCH_PARENT both ways).
                mainActivity.contentFrame2.addView(mainActivity.contentFrame4, new FrameLayout.LayoutParams(-1, -1));
                // Mode 4 hides the main scroll and all its children from accessibility services
                // while the overlay is open, so screen readers stay inside the overlay.
                mainActivity.mainScroll.setImportantForAccessibility(4);
                // Code 22 (dismiss overlays) and code 23 (open the messages tab) are handed to the
                // list as callbacks and come back into this same switch.
                MessagePreviewList messagePreviewList = new MessagePreviewList(new WeTalkHelper(0, mainActivity), new MainActivityTask2(mainActivity, 22), new MainActivityTask2(mainActivity, 23), new ChatActionConsumer(mainActivity, 0));
                WeTalkHelper helper = messagePreviewList.activityHolder;
                mainActivity.chatPreview = messagePreviewList;
                int themeColor = messagePreviewList.primaryColor;
                // The list is reset, marked foreground and its requestId advanced before any of
                // its fields are filled in below.
                messagePreviewList.reset();
                messagePreviewList.active = true;
                messagePreviewList.requestId++;
                MainActivity mainActivity2 = (MainActivity) helper.target;
                MainActivity mainActivity3 = (MainActivity) helper.target;
                // selfPeer is taken from the activity's currentUserId at the moment the overlay
                // opens.
                messagePreviewList.selfPeer = mainActivity2.currentUserId;
                messagePreviewList.searchQuery = "";
                // The filter starts at "all"; the chip loop below uses this value to decide which
                // chip is highlighted.
                messagePreviewList.filter = "all";
                messagePreviewList.threads = new JSONArray();
                messagePreviewList.errorMessage = "";
                // searchBar is set to the whole card layout, not only the search field.
                messagePreviewList.searchBar = newVerticalLayout;
                messagePreviewList.whiteColor = -1;
                messagePreviewList.avatarColor = -1182988;
                messagePreviewList.unreadColor = -15193290;
                messagePreviewList.mutedColor = -10193536;
                messagePreviewList.dividerColor = -2300696;
                // The card built above is emptied and restyled here. The background set on it here
                // replaces the one set earlier, so the list's white and divider colours are what
                // shows.
                newVerticalLayout.removeAllViews();
                newVerticalLayout.setOrientation(1);
                // Layout direction is RTL (1) only when languageCode is "ar"; any other language
                // gives LTR (0).
                newVerticalLayout.setLayoutDirection((mainActivity3.languageCode.equals("ar") ? 1 : 0) == 0 ? 0 : 1);
                newVerticalLayout.setPadding(0, 0, 0, 0);
                GradientDrawable roundedBackground2 = messagePreviewList.roundedBackground(messagePreviewList.whiteColor, 16);
                roundedBackground2.setStroke(messagePreviewList.dpToPx(1.0f), messagePreviewList.dividerColor);
                newVerticalLayout.setBackground(roundedBackground2);
                newVerticalLayout.setClipToOutline(true);
                MainActivity mainActivity4 = (MainActivity) helper.target;
                LinearLayout linearLayout = new LinearLayout(mainActivity4);
                // Gravity 16 centres the header's title and close button vertically.
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setPadding(messagePreviewList.dpToPx(16.0f), messagePreviewList.dpToPx(15.0f), messagePreviewList.dpToPx(16.0f), messagePreviewList.dpToPx(8.0f));
                TextView createLabel = messagePreviewList.createLabel(messagePreviewList.localized("المحادثات", "Chats", "Discussions"), 20, messagePreviewList.unreadColor);
                createLabel.setTypeface(messagePreviewList.jakartaFont, Typeface.BOLD);
                // Width 0 with weight 1 lets the title take all remaining width, which pushes the
                // 40dp close button to the end of the row.
                linearLayout.addView(createLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
                ImageButton imageButton = new ImageButton(mainActivity4);
                imageButton.setImageResource(R.drawable.wt_close);
                imageButton.setImageTintList(ColorStateList.valueOf(messagePreviewList.mutedColor));
                imageButton.setBackgroundColor(0);
                imageButton.setPadding(messagePreviewList.dpToPx(10.0f), messagePreviewList.dpToPx(10.0f), messagePreviewList.dpToPx(10.0f), messagePreviewList.dpToPx(10.0f));
                imageButton.setContentDescription(messagePreviewList.localized("إغلاق المحادثات", "Close conversations", "Fermer les discussions"));
                imageButton.setTag("message-preview-close");
                // The close button uses ActionButtonListener mode 0 on the list.
                imageButton.setOnClickListener(new ActionButtonListener(messagePreviewList, 0));
                linearLayout.addView(imageButton, new LinearLayout.LayoutParams(messagePreviewList.dpToPx(40.0f), messagePreviewList.dpToPx(40.0f)));
                newVerticalLayout.addView(linearLayout);
                EditText editText = new EditText(mainActivity4);
                messagePreviewList.searchField = editText;
                editText.setTag("message-preview-search");
                messagePreviewList.searchField.setTextSize(16.0f);
                messagePreviewList.searchField.setTypeface(messagePreviewList.jakartaFont);
                messagePreviewList.searchField.setTextColor(messagePreviewList.unreadColor);
                messagePreviewList.searchField.setHintTextColor(messagePreviewList.mutedColor);
                messagePreviewList.searchField.setSingleLine();
                messagePreviewList.searchField.setHint(messagePreviewList.localized("البحث في المحادثات", "Search chats", "Rechercher dans les discussions"));
                EditText editText2 = messagePreviewList.searchField;
                editText2.setContentDescription(editText2.getHint());
                // Search input is capped at 100 characters.
                messagePreviewList.searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                messagePreviewList.searchField.setPadding(messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(10.0f), messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(10.0f));
                messagePreviewList.searchField.setBackground(messagePreviewList.roundedBackground(-1, 55));
                // This call comes after the earlier setTextColor and replaces it, so the typed
                // text uses this fixed colour.
                messagePreviewList.searchField.setTextColor(-15921907);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, messagePreviewList.dpToPx(50.0f));
                layoutParams2.setMargins(messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(5.0f), messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(5.0f));
                newVerticalLayout.addView(messagePreviewList.searchField, layoutParams2);
                // Every edit to the search text is passed to TextChangeWatcher mode 3 with the
                // list.
                messagePreviewList.searchField.addTextChangedListener(new TextChangeWatcher(3, messagePreviewList));
                LinearLayout linearLayout2 = new LinearLayout(mainActivity4);
                linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout2.setPadding(messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(9.0f), messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(9.0f));
                // One chip is made per filter key. A chip is highlighted when its key equals
                // filter. Because filter was just set to "all", "all" starts with themeColor text
                // on avatarColor, and "unread" starts with muted text on a transparent (0)
                // background.
                for (String str : new String[]{"all", "unread"}) {
                    String localized = str.equals("all") ? messagePreviewList.localized("الكل", "All", "Tout") : messagePreviewList.localized("غير المقروءة", "Unread", "Non lus");
                    int i3 = str.equals(messagePreviewList.filter) ? themeColor : messagePreviewList.mutedColor;
                    TextView createLabel2 = messagePreviewList.createLabel(localized, 12, i3);
                    // Each tag embeds the filter key, e.g. "message-preview-tab-unread".
                    createLabel2.setTag("message-preview-tab-" + str);
                    createLabel2.setPadding(messagePreviewList.dpToPx(13.0f), messagePreviewList.dpToPx(7.0f), messagePreviewList.dpToPx(13.0f), messagePreviewList.dpToPx(7.0f));
                    createLabel2.setGravity(Gravity.CENTER);
                    createLabel2.setBackground(messagePreviewList.roundedBackground(str.equals(messagePreviewList.filter) ? messagePreviewList.avatarColor : 0, 18));
                    // Each chip passes its own key string to ViewClickAction mode 7.
                    createLabel2.setOnClickListener(new ViewClickAction(messagePreviewList, str, 7));
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-2, messagePreviewList.dpToPx(36.0f));
                    layoutParams3.setMarginEnd(messagePreviewList.dpToPx(8.0f));
                    linearLayout2.addView(createLabel2, layoutParams3);
                }
                newVerticalLayout.addView(linearLayout2);
                // The thread list lives in a BoundedScrollView with its content wrapped, not
                // stretched (fillViewport false).
                BoundedScrollView boundedScrollView = new BoundedScrollView(messagePreviewList);
                messagePreviewList.threadStore = boundedScrollView;
                boundedScrollView.setTag("message-preview-scroll");
                messagePreviewList.threadStore.setFillViewport(false);
                messagePreviewList.threadStore.setNestedScrollingEnabled(true);
                LinearLayout linearLayout3 = new LinearLayout((MainActivity) helper.target);
                linearLayout3.setOrientation(1);
                messagePreviewList.listContainer = linearLayout3;
                linearLayout3.setPadding(messagePreviewList.dpToPx(6.0f), messagePreviewList.dpToPx(3.0f), messagePreviewList.dpToPx(6.0f), messagePreviewList.dpToPx(10.0f));
                // listContainer is the scroll view's only child; height WRAP_CONTENT lets it grow
                // with the rows and scroll once it is taller than the view.
                messagePreviewList.threadStore.addView(messagePreviewList.listContainer, new FrameLayout.LayoutParams(-1, -2));
                newVerticalLayout.addView(messagePreviewList.threadStore, new LinearLayout.LayoutParams(-1, -2));
                TextView createLabel3 = messagePreviewList.createLabel(messagePreviewList.localized("عرض الكل في الرسائل", "See all in messages", "Tout voir dans la messagerie"), 13, themeColor);
                createLabel3.setTag("message-preview-all");
                createLabel3.setGravity(Gravity.CENTER);
                createLabel3.setPadding(messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(14.0f), messagePreviewList.dpToPx(14.0f));
                createLabel3.setTypeface(messagePreviewList.jakartaFont, Typeface.BOLD);
                GradientDrawable roundedBackground3 = messagePreviewList.roundedBackground(messagePreviewList.whiteColor, 0);
                roundedBackground3.setStroke(messagePreviewList.dpToPx(1.0f), messagePreviewList.dividerColor);
                createLabel3.setBackground(roundedBackground3);
                // The "see all" footer uses ActionButtonListener mode 1 and has a fixed height of
                // 53dp.
                createLabel3.setOnClickListener(new ActionButtonListener(messagePreviewList, 1));
                newVerticalLayout.addView(createLabel3, new LinearLayout.LayoutParams(-1, messagePreviewList.dpToPx(53.0f)));
                // render() and loadThreads() run only after every view field (searchField,
                // threadStore, listContainer) has been assigned.
                messagePreviewList.render();
                messagePreviewList.loadThreads();
                // retryTask is posted on the list's main handler to run once, 15000ms (15 seconds)
                // after the overlay opens.
                messagePreviewList.mainHandler.postDelayed(messagePreviewList.retryTask, 15000L);
                return;
            case 2:
                z = MainActivity.isForeground;
                // Open overlays are always dismissed first. If bottomFrame still exists after
                // that, this tap closes the menu and returns, so code 2 toggles the notifications
                // overlay.
                mainActivity.dismissOverlays();
                if (mainActivity.bottomFrame != null) {
                    mainActivity.dismissMenu();
                    return;
                }
                mainActivity.clearPreview();
                mainActivity.resetOverlayState();
                FrameLayout frameLayout2 = new FrameLayout(mainActivity);
                // bottomFrame is assigned before the views are filled in, which is what the toggle
                // check above relies on.
                mainActivity.bottomFrame = frameLayout2;
                frameLayout2.setTag("notification-overlay");
                View view2 = new View(mainActivity);
                view2.setContentDescription(mainActivity.localize("إغلاق الإشعارات", "Close notifications", "Fermer les notifications"));
                // As in code 1, a full-size view behind the card catches outside taps, here with
                // MainMenuClickListener code 5.
                view2.setOnClickListener(new MainMenuClickListener(mainActivity, 5));
                mainActivity.bottomFrame.addView(view2, new FrameLayout.LayoutParams(-1, -1));
                SectionLayout roundedLinearLayout2 = new SectionLayout(mainActivity, mainActivity);
                roundedLinearLayout2.setPadding(mainActivity.dp(12.0f), mainActivity.dp(18.0f), mainActivity.dp(12.0f), mainActivity.dp(12.0f));
                GradientDrawable roundedBackground4 = mainActivity.roundedBackground(mainActivity.cardColor, 18);
                roundedBackground4.setStroke(mainActivity.dp(1.0f), mainActivity.borderColor);
                roundedLinearLayout2.setBackground(roundedBackground4);
                roundedLinearLayout2.setElevation(mainActivity.dp(10.0f));
                // Same width rule as the chat preview: min(470dp, screen width − 20dp), placed
                // top|end.
                int min = Math.min(mainActivity.dp(470.0f), mainActivity.getResources().getDisplayMetrics().widthPixels - mainActivity.dp(20.0f));
                FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(min, -2, 8388661);
                layoutParams4.setMargins(mainActivity.dp(10.0f), mainActivity.dp(6.0f), mainActivity.dp(10.0f), mainActivity.dp(12.0f));
                mainActivity.bottomFrame.addView(roundedLinearLayout2, layoutParams4);
                mainActivity.contentFrame2.addView(mainActivity.bottomFrame, new FrameLayout.LayoutParams(-1, -1));
                mainActivity.mainScroll.setImportantForAccessibility(4);
                // The panel gets code 25 (dismiss menu) and code 27 (open the "notices" tab) as
                // callbacks. It is stored in noticesPanel, the field that code 28 later reads.
                NotificationsPanel notificationsPanel = new NotificationsPanel(new WeTalkHelper(0, mainActivity), new MainActivityTask2(mainActivity, 25), new MainActivityTask2(mainActivity, 27), new MainActivityAction(mainActivity, 17), new MainActivityAction(mainActivity, 15));
                mainActivity.noticesPanel = notificationsPanel;
                // emptyAction is code 28, which copies the panel's unreadCount into unreadNotices
                // and rebuilds the top bar.
                notificationsPanel.emptyAction = new MainActivityTask2(mainActivity, 28);
                // The panel draws its content into the rounded card built just above.
                notificationsPanel.render(roundedLinearLayout2, true);
                return;
            case 3:
                z = MainActivity.isForeground;
                mainActivity.getClass();
                // The dialog text starts with a fixed header line; the bundled notices are
                // appended only if they load.
                StringBuilder sb = new StringBuilder("WeTalk 1.0.0 Beta — ALEX EXAMPLE / EXAMPLE STUDIO");
                // At most 200000 bytes of the notices asset are read. Any failure (missing asset,
                // read error) is ignored and the dialog shows only the header. Try-with-resources
                // closes the stream either way.
                try (InputStream open = mainActivity.getAssets().open("THIRD-PARTY-NOTICES.txt")) {
                    byte[] readBounded = ApiClient.readBounded(open, 200000);
                    // The bytes are decoded as UTF-8 and separated from the header by a blank
                    // line.
                    String str2 = new String(readBounded, StandardCharsets.UTF_8);
                    sb.append("\n\n");
                    sb.append(str2);
                } catch (Exception unused) {
                }
                TextView createTextView = mainActivity.createTextView(sb.toString(), 11, mainActivity.textColor);
                createTextView.setPadding(mainActivity.dp(16.0f), mainActivity.dp(12.0f), mainActivity.dp(16.0f), mainActivity.dp(12.0f));
                ScrollView scrollView = new ScrollView(mainActivity);
                scrollView.addView(createTextView);
                // The positive button has a null listener, so tapping it only closes the dialog.
                new AlertDialog.Builder(mainActivity).setTitle("WeTalk 1.0.0 Beta").setView(scrollView).setPositiveButton(mainActivity.localize("إغلاق", "Close", "Fermer"), null).show();
                return;
            case 4:
                // endReached is flipped, then refreshScreen() redraws using the new value.
                mainActivity.endReached = !mainActivity.endReached;
                mainActivity.refreshScreen();
                return;
            case 5:
                z = MainActivity.isForeground;
                mainActivity.openTab("messages");
                return;
            case 6:
                z = MainActivity.isForeground;
                mainActivity.pickFile("all");
                return;
            case 7:
                z = MainActivity.isForeground;
                mainActivity.startVoiceRecording();
                // The composer is updated after recording starts, so it shows the recording state.
                mainActivity.updateComposerState();
                return;
            case 8:
                z = MainActivity.isForeground;
                // Items are listed Arabic, English, French. DialogClickListener4 mode 3 receives
                // the tapped index 0, 1 or 2.
                new AlertDialog.Builder(mainActivity).setItems(new CharSequence[]{"العربية", "English", "Français"}, new LanguagePickListener(mainActivity, 3)).show();
                return;
            case 9:
                // The message input is captured now, so every emoji tap inserts into the field
                // that existed when the picker opened.
                final EditText editText3 = mainActivity.messageInput;
                final Dialog dialog = new Dialog(mainActivity);
                LinearLayout newVerticalLayout2 = mainActivity.newVerticalLayout();
                newVerticalLayout2.setPadding(mainActivity.dp(12.0f), mainActivity.dp(10.0f), mainActivity.dp(12.0f), mainActivity.dp(12.0f));
                newVerticalLayout2.setBackground(mainActivity.roundedBackground(mainActivity.cardColor, 22));
                LinearLayout createRow = mainActivity.createRow();
                TextUtil.addViewWithWeight(0, -2, 1.0f, createRow, mainActivity.createTextView(mainActivity.localize("الإيموجي", "Emoji", "Émojis"), 15, mainActivity.textColor));
                // The header close button uses ActionRunnable3 mode 1 with this dialog.
                createRow.addView(mainActivity.createIconButton(mainActivity.localize("إغلاق", "Close", "Fermer"), R.drawable.wt_close, mainActivity.mutedColor, new ActionRunnable3(1, dialog)));
                newVerticalLayout2.addView(createRow);
                ScrollView scrollView2 = new ScrollView(mainActivity);
                LinearLayout newVerticalLayout3 = mainActivity.newVerticalLayout();
                // 12 rows of 6, stopping after the 67 available emojis
                for (int i5 = 0; i5 < 12; i5++) {
                    LinearLayout createRow2 = mainActivity.createRow();
                    for (int i6 = 0; i6 < 6; i6++) {
                        // Each cell's index is row×6+column. Row 11 column 0 gives 66, the last
                        // emoji; column 1 gives 67 and breaks. So the twelfth row holds one emoji
                        // and is still added.
                        int i7 = (i5 * 6) + i6;
                        if (i7 >= 67) {
                            break;
                        }
                        // reactionEmojis needs at least 67 entries, or this index fails.
                        final String str3 = MainActivity.reactionEmojis[i7];
                        TextView centeredText = mainActivity.centeredText(str3, 27, mainActivity.textColor);
                        centeredText.setTypeface(Typeface.DEFAULT);
                        centeredText.setContentDescription(str3);
                        // Each cell shows a cardColor2 ripple over a white rounded background.
                        centeredText.setBackground(new RippleDrawable(ColorStateList.valueOf(mainActivity.cardColor2), null, mainActivity.roundedBackground(-1, 20)));
                        // Tapping a cell passes the emoji and the captured input to
                        // ViewClickAction mode 2.
                        centeredText.setOnClickListener(new ViewClickAction(editText3, str3, 2));
                        createRow2.addView(centeredText, new LinearLayout.LayoutParams(0, mainActivity.dp(50.0f), 1.0f));
                    }
                    newVerticalLayout3.addView(createRow2);
                }
                scrollView2.addView(newVerticalLayout3);
                // Height 0 with weight 1 lets the emoji scroll area fill whatever height is left
                // below the header row.
                newVerticalLayout2.addView(scrollView2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                dialog.setContentView(newVerticalLayout2);
                // The window background is made transparent so only the rounded card is visible.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Soft input mode 3 keeps the keyboard hidden while the picker is open.
                dialog.getWindow().setSoftInputMode(3);
                dialog.show();
                // Gravity and size are applied after show(), pinning the window to the bottom. Its
                // height is min(390dp, 3/5 of screen height); on a 2400px screen at density 3 that
                // is min(1170, 1440) = 1170px.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setLayout(-1, Math.min(mainActivity.dp(390.0f), (mainActivity.getResources().getDisplayMetrics().heightPixels * 3) / 5));
                return;
            case 10:
                z = MainActivity.isForeground;
                // Nothing is sent when blockIfUploading() returns true, a load is in progress,
                // isBlocked() is true or a recorder is active.
                if (mainActivity.blockIfUploading() || mainActivity.loading || mainActivity.isBlocked() || mainActivity.recorder != null) {
                    return;
                }
                EditText editText4 = mainActivity.messageInput;
                if (editText4 != null) {
                    String str4 = mainActivity.peerId;
                    String trimmedText = TextUtil.getTrimmedText(editText4);
                    JSONObject jSONObject = mainActivity.currentProfile;
                    // With no currentProfile the replyTo value is an empty string.
                    String optString = jSONObject != null ? jSONObject.optString("id") : "";
                    // attachmentGeneration is read now and passed to the result handler, so later
                    // changes to it do not affect this send.
                    int i8 = mainActivity.attachmentGeneration;
                    // The text is trimmed first, so whitespace-only text with no attachment sends
                    // nothing. An attachment alone is enough to send.
                    if (!trimmedText.isEmpty() || !mainActivity.attachmentUrl.isEmpty()) {
                        String str5 = mainActivity.attachmentUrl;
                        String str6 = mainActivity.attachmentMime;
                        // The request is built from alternating key/value arguments: op, peer id,
                        // body, media URL, media type and reply id.
                        JSONObject jsonOf = MainActivity.jsonOf("op", "message", "id", str4, "body", trimmedText, "media", str5, "mediaType", str6, "replyTo", optString);
                        // ResultTask receives the peer, the input field, the sent text, the page
                        // index and the reply id to handle the outcome.
                        ResultTask resultTask = new ResultTask(mainActivity, str4, editText4, trimmedText, i8, optString);
                        mainActivity.runGuardedRequest(jsonOf, resultTask);
                        return;
                    }
                    return;
                }
                return;
            case 11:
                z = MainActivity.isForeground;
                mainActivity.openCall("audio");
                return;
            case 12:
                z = MainActivity.isForeground;
                mainActivity.openCall("video");
                return;
            case 13:
                View view3 = mainActivity.chipLayout;
                if (view3 != null) {
                    int visibility = view3.getVisibility();
                    View view4 = mainActivity.chipLayout;
                    // Visibility toggles between VISIBLE (0) and GONE (8).
                    view4.setVisibility(visibility == 0 ? 8 : 0);
                    // The search field gets focus only when the chip layout has just become
                    // visible.
                    if (mainActivity.chipLayout.getVisibility() != 0) {
                        return;
                    }
                    mainActivity.searchInput.requestFocus();
                    return;
                }
                return;
            case 14:
                String str7 = mainActivity.peerId;
                LinearLayout newVerticalLayout4 = mainActivity.newVerticalLayout();
                newVerticalLayout4.setPadding(mainActivity.dp(16.0f), mainActivity.dp(12.0f), mainActivity.dp(16.0f), mainActivity.dp(12.0f));
                // findProfile is called separately for the avatar and the name, each time with the
                // same peer id.
                newVerticalLayout4.addView(mainActivity.createAvatar(mainActivity.findProfile(str7), 64));
                newVerticalLayout4.addView(mainActivity.createTextView(mainActivity.findProfile(str7).optString("name"), 15, mainActivity.textColor));
                String str8 = str7;
                // Seven labels in a fixed order. The pin and archive labels flip to "un-" forms
                // when isChatFlagEnabled reports that flag set for this peer.
                String[] strArr = {mainActivity.localize("البحث في المحادثة", "Search this conversation", "Rechercher dans la discussion"), mainActivity.localize("الصور والمرفقات", "Photos and attachments", "Photos et pièces jointes"), mainActivity.isChatFlagEnabled(str8, "pin") ? mainActivity.localize("إلغاء التثبيت", "Unpin conversation", "Désépingler") : mainActivity.localize("تثبيت المحادثة", "Pin conversation", "Épingler la discussion"), mainActivity.isChatFlagEnabled(str8, "archive") ? mainActivity.localize("إلغاء الأرشفة", "Unarchive conversation", "Désarchiver") : mainActivity.localize("أرشفة المحادثة", "Archive conversation", "Archiver la discussion"), mainActivity.localize("عرض الملف", "View profile", "Voir le profil"), mainActivity.localize("حظر / إلغاء الحظر", "Block / unblock", "Bloquer / débloquer"), mainActivity.localize("إبلاغ", "Report", "Signaler")};
                // The dialog is created but not shown before the buttons exist, so each
                // ActionTask2 can hold a reference to it.
                Dialog detailsDialog = new AlertDialog.Builder(mainActivity).setTitle(mainActivity.localize("تفاصيل المحادثة", "Conversation details", "Détails de la discussion")).setView(mainActivity.wrapInScrollView(newVerticalLayout4)).setNegativeButton(mainActivity.localize("إغلاق", "Close", "Fermer"), null).create();
                // The loop bound of 7 matches the label array. Each button's ActionTask2 gets the
                // index i9 together with the peer id and the dialog.
                for (int i9 = 0; i9 < 7; i9++) {
                    newVerticalLayout4.addView(mainActivity.createButton(new ActionTask2(mainActivity, detailsDialog, str8, i9, 3), strArr[i9], false));
                }
                // A fixed notice in small muted text ends the list.
                newVerticalLayout4.addView(mainActivity.createTextView(mainActivity.localize("الرسائل محفوظة في الخدمة وليست مشفّرة بين الطرفين.", "Messages are stored by the service and are not end-to-end encrypted.", "Les messages sont conservés par le service et ne sont pas chiffrés de bout en bout."), 10, mainActivity.mutedColor));
                detailsDialog.show();
                return;
            case 15:
                // The trimmed search text is applied together with the activity's forceRefresh
                // flag.
                mainActivity.applySearch(TextUtil.getTrimmedText(mainActivity.searchInput), mainActivity.forceRefresh);
                return;
            case 16:
                // The search is cleared in the field and in the applied query, with refresh false,
                // and then the chip layout is hidden.
                mainActivity.searchInput.setText("");
                mainActivity.applySearch("", false);
                mainActivity.chipLayout.setVisibility(View.GONE);
                return;
            case 17:
                mainActivity.darkMode = !mainActivity.darkMode;
                // The new mode is saved under "dark" in this activity's private preferences (mode
                // 0) before the theme is applied. The screen is then rebuilt and refreshed in that
                // order so the new colours take effect.
                mainActivity.getPreferences(0).edit().putBoolean("dark", mainActivity.darkMode).apply();
                mainActivity.applyTheme();
                mainActivity.buildScreen();
                mainActivity.refreshScreen();
                return;
            case 18:
                // Clearing currentProfile also drops the reply target that code 10 reads; the
                // composer is then redrawn.
                mainActivity.currentProfile = null;
                mainActivity.updateComposerState();
                return;
            case 19:
                z = MainActivity.isForeground;
                mainActivity.resetState();
                mainActivity.updateComposerState();
                return;
            case 20:
                z = MainActivity.isForeground;
                mainActivity.updateThreadHeight();
                return;
            case 21:
                z = MainActivity.isForeground;
                // The mailto intent fills in a fixed subject and a localized body that ends with
                // the currentUserId.
                Intent putExtra = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:support@mail.example")).putExtra("android.intent.extra.SUBJECT", "WeTalk — Account deletion request").putExtra("android.intent.extra.TEXT", mainActivity.localize("أطلب حذف حسابي وبياناته المرتبطة. معرّف حسابي: ", "I request deletion of my account and associated data. My account ID: ", "Je demande la suppression de mon compte et des données associées. Mon identifiant : ") + mainActivity.currentUserId);
                try {
                    mainActivity.startActivity(putExtra);
                } catch (ActivityNotFoundException unused2) {
                    new AlertDialog.Builder(mainActivity).setMessage("support@mail.example").setPositiveButton(mainActivity.localize("نسخ البريد", "Copy email", "Copier l’adresse"), new LanguagePickListener(mainActivity, 5)).show();
                }
                return;
            // Codes 22–27 each make one activity call. Codes 22, 23, 25 and 27 are the callbacks
            // that codes 1 and 2 give to their panels.
            case 22:
                z = MainActivity.isForeground;
                mainActivity.dismissOverlays();
                return;
            case 23:
                z = MainActivity.isForeground;
                mainActivity.openTab("messages");
                return;
            case 24:
                z = MainActivity.isForeground;
                mainActivity.playMessageSound();
                return;
            case 25:
                z = MainActivity.isForeground;
                mainActivity.dismissMenu();
                return;
            case 26:
                z = MainActivity.isForeground;
                mainActivity.openTab("account");
                return;
            case 27:
                z = MainActivity.isForeground;
                mainActivity.openTab("notices");
                return;
            case 28:
                NotificationsPanel notificationsPanel2 = mainActivity.noticesPanel;
                // unreadNotices takes the panel's unreadCount when a notifications panel exists and
                // is otherwise left unchanged; buildTopBar() then redraws using it.
                mainActivity.unreadNotices = notificationsPanel2 == null ? mainActivity.unreadNotices : notificationsPanel2.unreadCount;
                mainActivity.buildTopBar();
                return;
            default:
                z = MainActivity.isForeground;
                // Codes 0–28 all return before this point, so only an unmatched code reaches
                // loadUserSpace().
                mainActivity.loadUserSpace();
                return;
        }
    }
}
