/*
 * Builds and drives a paged list of moderated group content inside a rounded card on the main
 * activity. The constructor lays out a header, a status line, a list container, and Load more and
 * Refresh buttons, then requests the first page at once. loadPage guards each request with the
 * loading flag and with canLoad, which checks that the screen this section was built for is still
 * showing. While a request is pending, every button in the card is disabled.
 */
package app.ui;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class GroupReviewSection {
    public final MainActivity activity;
    public final String currentUserId;
    public final LinkedHashMap cache;

    public JSONObject pendingCursor;
    public final SectionLayout container;
    public boolean loading;
    public final Button loadMoreButton;
    public final LinearLayout listContainer;
    public final String groupId;
    public final TextView statusText;

    public GroupReviewSection(MainActivity mainActivity, String str, SectionLayout roundedLinearLayout) {
        this.activity = mainActivity;
        // Captured once so that canLoad can detect a later account switch.
        this.currentUserId = mainActivity.currentUserId;
        this.cache = new LinkedHashMap();
        this.groupId = str;
        this.container = roundedLinearLayout;
        roundedLinearLayout.addView(mainActivity.createTextView(mainActivity.localize("\u0627\u0644\u0645\u062d\u062a\u0648\u0649 \u0627\u0644\u0645\u062d\u062c\u0648\u0628 \u062f\u0627\u062e\u0644 \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629", "Content hidden in this group", "Contenu masqu\u00e9 dans le groupe"), 15, mainActivity.textColor));
        roundedLinearLayout.addView(mainActivity.createTextView(mainActivity.localize("\u0631\u0627\u062c\u0639 \u0642\u0631\u0627\u0631\u0627\u062a \u0625\u0634\u0631\u0627\u0641 \u0627\u0644\u0645\u062c\u0645\u0648\u0639\u0629 \u0648\u0627\u0633\u062a\u0639\u062f \u0627\u0644\u0638\u0647\u0648\u0631 \u0639\u0646\u062f \u0627\u0644\u062d\u0627\u062c\u0629.", "Review group moderation decisions and restore visibility when appropriate.", "R\u00e9examinez la mod\u00e9ration du groupe et r\u00e9tablissez la visibilit\u00e9 si n\u00e9cessaire."), 11, mainActivity.mutedColor));
        TextView createTextView = mainActivity.createTextView("", 11, mainActivity.mutedColor);
        this.statusText = createTextView;
        // Value 1 is the polite live region, so accessibility services announce status changes
        // such as Loading without interrupting.
        createTextView.setAccessibilityLiveRegion(1);
        roundedLinearLayout.addView(createTextView);
        this.listContainer = mainActivity.newVerticalLayout();
        roundedLinearLayout.addView(this.listContainer);
        Button createButton = mainActivity.createButton(new CallbackRunner(this, 0), mainActivity.localize("\u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0645\u0632\u064a\u062f", "Load more", "Afficher plus"), false);
        this.loadMoreButton = createButton;
        createButton.setTag("group-review-more");
        roundedLinearLayout.addView(createButton);
        roundedLinearLayout.addView(mainActivity.createButton(new CallbackRunner(this, 1), mainActivity.localize("\u062a\u062d\u062f\u064a\u062b", "Refresh", "Actualiser"), false));
        loadPage(null);
    }

    /**
     * Recurses through the whole tree but changes only Buttons. Other views, including the
     * ViewGroups themselves, keep their enabled state.
     */
    public static void setTreeEnabled(View view, boolean z) {
        if (view instanceof Button) {
            view.setEnabled(z);
        }
        if (view instanceof ViewGroup) {
            int i = 0;
            while (true) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (i < viewGroup.getChildCount()) {
                    setTreeEnabled(viewGroup.getChildAt(i), z);
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    public final boolean canLoad() {
        MainActivity mainActivity = this.activity;
        // All conditions must hold: the same user as at construction, this group still the active
        // space, the groupManage tab open, the card still attached to a parent, and the activity
        // neither destroyed nor finishing.
        return this.currentUserId.equals(mainActivity.currentUserId) && this.groupId.equals(mainActivity.spaceId) && mainActivity.currentTab.equals("groupManage") && this.container.getParent() != null && !mainActivity.isDestroyed() && !mainActivity.isFinishing();
    }

    public final void loadPage(JSONObject jSONObject) {
        // A call made while a request is in flight, or after the screen has changed, is dropped
        // silently. Nothing in this class resets loading.
        if (!this.loading && canLoad()) {
            this.loading = true;
            setTreeEnabled(this.container, false);
            MainActivity mainActivity = this.activity;
            String localize = mainActivity.localize("\u062c\u0627\u0631\u064d \u0627\u0644\u062a\u062d\u0645\u064a\u0644\u2026", "Loading\u2026", "Chargement\u2026");
            TextView textView = this.statusText;
            textView.setText(localize);
            String str = "/api/community?op=groupReview&id=" + Uri.encode(this.groupId);
            if (jSONObject != null) {
                // A null cursor requests the first page; otherwise the cursor's before and
                // beforeId are appended. For example, group "a b" with before 1700 and beforeId
                // "x" gives id=a%20b&before=1700&beforeId=x. A missing before becomes 0.
                str = str + "&before=" + jSONObject.optLong("before") + "&beforeId=" + Uri.encode(jSONObject.optString("beforeId"));
            }
            // The cursor that produced this request is passed along with the callback.
            new WeTalkHelper(0, mainActivity).dispatchEvent(str, null, new MultiCallback(this, jSONObject, 7));
        }
    }
}
