/*
 * Runs one of three MainActivity actions on a value, picked by action. Action 0 opens a chat with
 * a peer id, either by switching to the thread tab or by docking the conversation in a floating
 * card over the current screen. Action 1 stores a chosen GIF as the pending attachment. Any other
 * action applies a font key to the title view.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class ChatActionConsumer implements Consumer {
    public final int action;
    public final MainActivity activity;

    public ChatActionConsumer(MainActivity owner, int action) {
        this.action = action;
        this.activity = owner;
    }

    @Override
    public final void accept(Object t) {
        int val;
        switch (this.action) {
            case 0:
                MainActivity mainActivity = this.activity;
                String valueId = (String) t;
                // No dock is built when the id is empty, there is no signed-in user id, or the
                // messages tab is already showing. In that case a non-empty id simply opens the
                // thread tab.
                if (valueId.isEmpty() || mainActivity.currentUserId.isEmpty() || mainActivity.currentTab.equals("messages")) {
                    if (!valueId.isEmpty()) {
                        mainActivity.peerId = valueId;
                        mainActivity.openTab("thread");
                    }
                    return;
                }
                mainActivity.dismissOverlays();
                mainActivity.initialFeed = mainActivity.currentTab;
                mainActivity.peerId = valueId;
                mainActivity.currentTab = "thread";
                mainActivity.resetState();
                // Bumping loadGeneration makes any ScopedCallback result of kind 0 or 1 issued
                // under the old value fail its requestId check, so those results are dropped.
                mainActivity.loadGeneration++;
                mainActivity.overlayFrame2 = new FrameLayout(mainActivity);
                mainActivity.overlayFrame2.setTag("web-chat-dock");
                mainActivity.overlayFrame2.setBackground(mainActivity.roundedBackground(mainActivity.cardColor, 16));
                mainActivity.overlayFrame2.setClipToOutline(true);
                mainActivity.overlayFrame2.setElevation(mainActivity.dp(12.0f));
                // The dock is full width and 490 dp tall, pinned by gravity 85 (BOTTOM|RIGHT) with
                // 12 dp margins on the sides and bottom.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, mainActivity.dp(490.0f), 85);
                params.setMargins(mainActivity.dp(12.0f), 0, mainActivity.dp(12.0f), mainActivity.dp(12.0f));
                mainActivity.contentFrame2.addView(mainActivity.overlayFrame2, params);
                mainActivity.renderConversation();
                // currentRoom must leave contentLayout2 before it is added to overlayFrame2, since
                // an Android View can have only one parent. bottomBarContent is removed and is not
                // re-added to the dock.
                mainActivity.contentLayout2.removeView(mainActivity.currentRoom);
                mainActivity.contentLayout2.removeView(mainActivity.bottomBarContent);
                mainActivity.overlayFrame2.addView(mainActivity.currentRoom, new FrameLayout.LayoutParams(-1, -1));
                LinearLayout header = (LinearLayout) mainActivity.headerLayout.getChildAt(0);
                // The header's first child is hidden (GONE), and expand, minimize and close
                // buttons are appended that run MainActivityTask 8, 9 and 10.
                header.getChildAt(0).setVisibility(View.GONE);
                header.setPadding(mainActivity.dp(9.0f), mainActivity.dp(8.0f), mainActivity.dp(9.0f), mainActivity.dp(8.0f));
                mainActivity.addIconButton(header, mainActivity.localize("توسيع المحادثة", "Expand chat", "Agrandir la discussion"), R.drawable.wt_wm_expand, new MainActivityTask(mainActivity, 8));
                mainActivity.addIconButton(header, mainActivity.localize("تصغير المحادثة", "Minimize chat", "Réduire la discussion"), R.drawable.wt_wm_minus, new MainActivityTask(mainActivity, 9));
                mainActivity.addIconButton(header, mainActivity.localize("إغلاق المحادثة", "Close chat", "Fermer la discussion"), R.drawable.wt_wm_close, new MainActivityTask(mainActivity, 10));
                mainActivity.updateOverlaySize();
                return;
            case 1:
                MainActivity activity = this.activity;
                JSONObject json = (JSONObject) t;
                activity.resetState();
                String url = json.optString("url");
                // These fields are set after resetState, so that call cannot clear the new
                // attachment. The media type defaults to image/gif.
                activity.attachmentUrl = url;
                activity.attachmentMime = json.optString("mediaType", "image/gif");
                if (activity.statusText != null) {
                    activity.statusText.setText(activity.localize("GIF جاهز", "GIF ready", "GIF prêt"));
                }
                activity.updateMediaPreview();
                return;
            default:
                MainActivity activity2 = this.activity;
                String familyKey = (String) t;
                if (activity2.titleView != null) {
                    Typeface base = activity2.typeface;
                    if (familyKey != null) {
                        // The key is first turned into a code, then into a typeface. "bold" gives
                        // a bold form of the activity typeface, or of DEFAULT when that is null.
                        // mono, sans and serif give the system families. Any other key, or null,
                        // keeps the activity typeface.
                        switch(familyKey) {
                            case "mono": val = 1; break;
                            case "sans": val = 2; break;
                            case "serif": val = 3; break;
                            case "bold": val = 0; break;
                            default:
                                val = -1;
                                break;
                        }
                        switch(val) {
                            case 0: Typeface candidate = base;
                                if (candidate == null) candidate = Typeface.DEFAULT;
                                base = Typeface.create(candidate, 1);
                                break;
                            case 1: base = Typeface.MONOSPACE;
                                break;
                            case 2: base = Typeface.SANS_SERIF;
                                break;
                            case 3: base = Typeface.SERIF;
                                break;
                            default:
                                break;
                        }
                    }
                    activity2.titleView.setTypeface(base);
                }
        }
    }
}
