/*
 * Carries out short UI callbacks selected by kind, each reading its inputs from the untyped owner,
 * first, second and third slots. The creator must store objects of the types each case casts to,
 * or run() throws ClassCastException. The cases cover a video seek-bar ticker, post and tab
 * navigation, contact saves, audience target picking, stepping through a dialog, notification
 * sends, map tile arrival, campaign list filtering, clearing an image and delivering a bitmap.
 * Several cases first re-check that the view, user or dialog is still current, so a late callback
 * does nothing.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeLiveActivity;
import com.draverio.app.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import app.text.TextUtil;
import app.util2.AppBridge;

import org.json.JSONArray;
import org.json.JSONObject;

// Runs one of several UI callbacks, chosen by kind.
public final class UiTask2 implements Runnable {
    /**
     * Main object of the action, usually an activity or panel; for kind 5 it is the shared
     * position counter.
     */
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;
    public final Object third;

    /**
     * Arguments come in a different order from the field declarations, so each object must be
     * passed in the slot its case reads.
     */
    public UiTask2(Object owner, Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Shortcut for kind 5; the dialog goes into second and the showNext holder into third.
     */
    public UiTask2(int[] position, ArrayList items, Runnable[] showNext, Dialog dialog) {
        this.kind = 5;
        this.owner = position;
        this.first = items;
        this.third = showNext;
        this.second = dialog;
    }

    @Override
    public final void run() {
        // Used only as the loop index in case 4.
        int i = 0;
        switch (this.kind) {
            case 0:
                VideoView[] currentVideo = (VideoView[]) this.owner;
                DetachSafeVideoView videoView = (DetachSafeVideoView) this.first;
                SeekBar seekBar = (SeekBar) this.second;
                Runnable[] updater = (Runnable[]) this.third;
                // The ticker continues only while this view is still the current one and attached;
                // once it is replaced or detached it stops rescheduling itself.
                if (currentVideo[0] == videoView && videoView.isAttachedToWindow()) {
                    int duration = videoView.getDuration();
                    if (duration > 0) {
                        // Progress is per mille: at 30000 ms of 120000 ms, 30000 × 1000 / 120000 =
                        // 250. The long cast keeps the product from overflowing int. A duration of
                        // zero or less skips the update.
                        seekBar.setProgress((int) ((((long) videoView.getCurrentPosition()) * 1000) / ((long) duration)));
                    }
                    // Reposts the Runnable held in updater[0] every 250 ms, which is how the loop
                    // repeats.
                    seekBar.postDelayed(updater[0], 250);
                    return;
                }
                return;
            case 1:
                MainActivity postActivity = (MainActivity) this.owner;
                String entityKind = (String) this.first;
                String entityId = (String) this.second;
                JSONObject post = (JSONObject) this.third;
                postActivity.getClass();
                // Groups and pages set spaceId and open the space tab; any other kind renders the
                // post JSON.
                if (entityKind.equals("group") || entityKind.equals("page")) {
                    postActivity.spaceId = entityId;
                    postActivity.openTab("space");
                    return;
                }
                postActivity.buildPostView(post);
                return;
            case 2:
                MainActivity tabActivity = (MainActivity) this.owner;
                LinearLayout tabs = (LinearLayout) this.first;
                int[] selectedTab = (int[]) this.second;
                HorizontalScrollView scroller = (HorizontalScrollView) this.third;
                tabActivity.getClass();
                View childAt = tabs.getChildAt(selectedTab[0]);
                if (childAt != null) {
                    // Scrolls so the selected tab sits 10 dp from the left edge, clamped at 0 for
                    // the first tabs; an index with no child gives null and nothing scrolls.
                    scroller.smoothScrollTo(Math.max(0, childAt.getLeft() - tabActivity.dp(10.0f)), 0);
                    return;
                }
                return;
            case 3:
                MainActivity settingsActivity = (MainActivity) this.owner;
                String userId = (String) this.first;
                EditText emailInput = (EditText) this.second;
                EditText phoneInput = (EditText) this.third;
                // The save goes through only if the same user is still signed in, with
                // SettingsActionRunnable kind 1 receiving the trimmed email and phone.
                if (userId.equals(settingsActivity.currentUserId)) {
                    String email = TextUtil.getTrimmedText(emailInput);
                    String phone = TextUtil.getTrimmedText(phoneInput);
                    settingsActivity.performAction(MainActivity.jsonOf("op", "contact", "email", email, "phone", phone), new SettingsActionRunnable(settingsActivity, userId, email, phone, 1));
                    return;
                }
                return;
            case 4:
                MainActivity audienceActivity = (MainActivity) this.owner;
                Spinner audienceSpinner = (Spinner) this.first;
                String[] selectedTarget = (String[]) this.second;
                TextView targetLabel = (TextView) this.third;
                int selectedItemPosition = audienceSpinner.getSelectedItemPosition();
                // Positions 0, 2 and 4 clear the target to an empty string labelled all members; 1
                // opens member search; 3 lists pages; any other position lists groups.
                if (selectedItemPosition == 0 || selectedItemPosition == 2 || selectedItemPosition == 4) {
                    selectedTarget[0] = "";
                    targetLabel.setText(audienceActivity.localize("كل الأعضاء", "All members", "Tous les membres"));
                    return;
                } else if (selectedItemPosition == 1) {
                    audienceActivity.showMemberSearch(new CallOrEditConsumer(selectedTarget, targetLabel, 1));
                    return;
                } else {
                    ArrayList entities = new ArrayList();
                    ArrayList<String> titles = new ArrayList<>();
                    // getArray is called on every pass; entries that are not objects, or whose
                    // kind does not match, are skipped.
                    while (i < audienceActivity.getArray("entities").length()) {
                        JSONObject entity = audienceActivity.getArray("entities").optJSONObject(i);
                        if (entity != null && entity.optString("kind").equals(selectedItemPosition == 3 ? "page" : "group")) {
                            entities.add(entity);
                            titles.add(entity.optString("title"));
                        }
                        i++;
                    }
                    // The dialog shows only titles; ListPickerClickListener also gets the parallel
                    // entities list, so a tapped index can be mapped back to its entity.
                    new AlertDialog.Builder(audienceActivity).setItems((CharSequence[]) titles.toArray(new String[0]), new ListPickerClickListener(selectedTarget, entities, targetLabel, titles)).show();
                    return;
                }
            case 5:
                int[] position = (int[]) this.owner;
                ArrayList items = (ArrayList) this.first;
                Runnable[] showNext = (Runnable[]) this.third;
                Dialog dialog = (Dialog) this.second;
                // Advances the shared index and shows the next item while one remains; on the last
                // item the dialog closes. With 3 items, index 2 is the last, so that tap
                // dismisses.
                if (position[0] < items.size() - 1) {
                    position[0] = position[0] + 1;
                    showNext[0].run();
                    return;
                }
                dialog.dismiss();
                return;
            case 6:
                MainActivity adminActivity = (MainActivity) this.owner;
                JSONObject request = (JSONObject) this.first;
                JSONObject notification = (JSONObject) this.second;
                AlertDialog alertDialog = (AlertDialog) this.third;
                try {
                    // Fills the request with the send op, the notification id and its expected
                    // count; a put failure is ignored and the request is sent as built so far.
                    request.put("op", "send").put("id", notification.optString("id")).put("expectedCount", notification.optInt("count"));
                } catch (java.lang.Exception unused) {
                }
                // DismissDialogTask kind 9 is handed the dialog as the completion action.
                adminActivity.sendRequest("/api/admin/notifications", request, new DismissDialogTask(adminActivity, alertDialog, 9));
                return;
            case 7:
                MainActivity contactActivity = (MainActivity) this.owner;
                String contactUserId = (String) this.first;
                Dialog contactDialog = (Dialog) this.second;
                EditText codeInput = (EditText) this.third;
                // Clears the code field only if the user is unchanged and the dialog is still
                // showing.
                if (contactUserId.equals(contactActivity.currentUserId) && contactDialog.isShowing()) {
                    codeInput.setText("");
                    return;
                }
                return;
            case 8:
                OsmMapView osmMapView = (OsmMapView) this.owner;
                String tileKey = (String) this.first;
                Exception error = (Exception) this.second;
                Bitmap tile = (Bitmap) this.third;
                // The key leaves pending before the destroyed check, so it is removed even after
                // teardown.
                osmMapView.pending.remove(tileKey);
                if (osmMapView.destroyed) {
                    return;
                }
                // A failure records the key in failed and runs tileSource. A success is cached
                // only if the key is still visible, so tiles that scrolled away are dropped.
                // Either way the view redraws.
                if (error != null) {
                    osmMapView.failed.add(tileKey);
                    osmMapView.tileSource.run();
                } else if (tile != null && osmMapView.visibleKeys.contains(tileKey)) {
                    osmMapView.tileCache.put(tileKey, tile);
                }
                osmMapView.invalidate();
                return;
            case 9:
                HubPanels hubPanels = (HubPanels) this.owner;
                LinearLayout listLayout = (LinearLayout) this.first;
                EditText searchInput = (EditText) this.second;
                Spinner statusSpinner = (Spinner) this.third;
                String query = searchInput.getText().toString();
                int selectedStatus = statusSpinner.getSelectedItemPosition();
                // Rebuilds the whole list on every run.
                listLayout.removeAllViews();
                // Indexes line up with the status spinner; position 0 (all) disables the status
                // filter.
                String[] statuses = {"all", "active", "scheduled", "paused", "expired", "archived"};
                JSONArray campaigns = HubPanels.arrayOrEmpty("campaigns", hubPanels.pendingData);
                int matches = 0;
                for (int index = 0; index < campaigns.length(); index++) {
                    JSONObject campaign = campaigns.optJSONObject(index);
                    // A campaign matches when the query is empty, or is a case-insensitive
                    // substring of title plus advertiser, and the status filter passes.
                    if (campaign != null && (query.isEmpty() || (campaign.optString("title") + " " + campaign.optString("advertiser")).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) && (selectedStatus <= 0 || statuses[selectedStatus].equals(campaign.optString("status")))) {
                        matches++;
                        LinearLayout card = hubPanels.addCard(listLayout);
                        TextView titleText = hubPanels.createText(campaign.optString("title"), 14, hubPanels.textColor);
                        card.addView(titleText);
                        card.addView(hubPanels.createText(campaign.optString("advertiser") + " · " + campaign.optString("status"), 11, hubPanels.mutedColor));
                        card.addView(hubPanels.createText(campaign.optInt("impressions") + " / " + campaign.optInt("clicks") + " · CTR " + campaign.optDouble("ctr") + "%", 12, hubPanels.accentColor));
                        // budget_minor is scaled by two decimals, so 12345 shows as 123.45,
                        // followed by the currency or MAD when none is given.
                        card.addView(hubPanels.createText(BigDecimal.valueOf(campaign.optLong("budget_minor"), 2).toPlainString() + " " + campaign.optString("currency", "MAD"), 12, hubPanels.mutedColor));
                        hubPanels.addButton(card, hubPanels.localize("تعديل", "Edit", "Modifier"), new DeferredRunnable(hubPanels, campaign, 1), false);
                        TextView statusText = hubPanels.createText("", 12, hubPanels.mutedColor);
                        card.addView(statusText);
                        // archived may arrive as a boolean or as the number 1; it picks the
                        // restore or archive labels.
                        boolean archived = campaign.optBoolean("archived") || campaign.optInt("archived") == 1;
                        hubPanels.addButton(card, hubPanels.localize(archived ? "استعادة" : "أرشفة", archived ? "Restore" : "Archive", archived ? "Restaurer" : "Archiver"), new ActionTask(hubPanels, archived, campaign, statusText), false);
                    }
                }
                // With no matches, a placeholder text replaces the empty list.
                if (matches == 0) {
                    listLayout.addView(hubPanels.createText(hubPanels.localize("لا توجد نتائج مطابقة", "No matching campaigns", "Aucune campagne correspondante"), 12, hubPanels.mutedColor));
                    return;
                }
                return;
            case 10:
                HubPanels imagePanels = (HubPanels) this.owner;
                TextView uploadStatus = (TextView) this.first;
                String[] imageUrl = (String[]) this.second;
                ImageView imageView = (ImageView) this.third;
                // While an upload runs, the image is kept and a wait message shown; otherwise the
                // URL is cleared and the preview hidden with GONE (8).
                if (imagePanels.activity.isUploading()) {
                    uploadStatus.setText(imagePanels.localize("انتظر اكتمال رفع الصورة", "Wait for the image upload to finish", "Attendez la fin du téléversement de l’image"));
                    return;
                }
                imageUrl[0] = "";
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
                return;
            default:
                AppBridge task = (AppBridge) this.owner;
                String path = (String) this.first;
                ImageView targetView = (ImageView) this.second;
                Bitmap bitmap = (Bitmap) this.third;
                NativeLiveActivity nativeLiveActivity = (NativeLiveActivity) task.target;
                int mode = NativeLiveActivity.MODE_NONE;
                // The bitmap is applied only when isSessionCurrent() is true and the view's tag still
                // equals this path, so a view now tagged with another path keeps its image.
                if (nativeLiveActivity.isSessionCurrent() && path.equals(targetView.getTag(R.id.wetalk_media_path))) {
                    targetView.setImageBitmap(bitmap);
                    return;
                }
                return;
        }
    }
}
