/*
 * Builds and rebuilds the reaction strip for one comment from state kept on the CommentsView
 * adapter. The constructor registers the view in adapter.commentViews under the comment id and
 * then calls refresh. refresh discards all children and recreates them from four sources:
 * adapter.drafts supplies the reaction summary, submittedIds disables the controls, updatingIds
 * shows the full picker and queuedIds shows an error line. Whatever changes those collections must
 * call refresh afterwards for the strip to follow. Clicks go out through ClickHandler and
 * SwitchClickListener, which both receive this view.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

/** Reaction strip shown under a comment. */
public final class CommentReactionsView extends LinearLayout {
    public final CommentEditor adapter;
    public final JSONObject comment;
    public final String id;

    public CommentReactionsView(CommentEditor adapter, JSONObject comment) {
        super(adapter.activity);
        this.adapter = adapter;
        MainActivity activity = adapter.activity;
        this.comment = comment;
        // optString gives an empty string when the comment has no id, so all such comments share
        // one key in commentViews and drafts.
        id = comment.optString("id");
        setOrientation(VERTICAL);
        setTag("comment-reactions-" + id);
        setPadding(0, activity.dp(7), 0, activity.dp(3));
        // Registering under the id replaces any earlier view for the same comment, so the adapter
        // reaches only the newest one.
        adapter.commentViews.put(id, this);
        refresh();
    }

    public final void refresh() {
        // Every refresh starts from an empty strip and no child survives between calls, so the
        // strip's state lives only in the adapter and the comment JSON.
        removeAllViews();
        MainActivity activity = adapter.activity;
        JSONObject summary = adapter.drafts.get(id);
        // Without a summary in drafts, or when the comment is flagged hidden or deleted, the strip
        // is taken out of layout with GONE rather than drawn empty.
        if (summary == null || CommentEditor.isFlagSet("hidden", comment)
                || CommentEditor.isFlagSet("deleted", comment)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // An empty mine means the user has not reacted. The toggle then shows the like icon and
        // label in muted color and normal weight; otherwise it shows the chosen reaction in accent
        // color and bold.
        String mine = summary.optString("mine");
        boolean pending = adapter.submittedIds.contains(id);

        FlowLayout row = new FlowLayout(adapter, 6);

        LinearLayout toggle = activity.createRow();
        toggle.setPadding(activity.dp(4), activity.dp(3), activity.dp(4), activity.dp(3));
        toggle.setGravity(Gravity.CENTER);
        // indexOf returns -1 for a key absent from reactionKeys, and Math.max turns that into 0,
        // so an unknown value in mine shows the first reaction's icon instead of failing.
        toggle.addView(new ReactionView(activity, Math.max(0, Arrays
                        .asList(MainActivity.reactionKeys).indexOf(mine.isEmpty() ? "like" : mine))),
                new LinearLayout.LayoutParams(activity.dp(22), activity.dp(22)));
        TextView label = activity.createTextView(adapter.labelFor(mine.isEmpty() ? "like" : mine),
                11, mine.isEmpty() ? activity.mutedColor : activity.accentColor);
        label.setTypeface(activity.typeface, mine.isEmpty() ? Typeface.NORMAL : Typeface.BOLD);
        label.setSingleLine(); label.setPadding(activity.dp(5), 0, 0, 0);
        toggle.addView(label);
        toggle.setTag("comment-react-toggle-" + id);
        toggle.setContentDescription(adapter.labelFor(mine.isEmpty() ? "like" : mine));
        toggle.setSelected(!mine.isEmpty());
        // While the id is in submittedIds the toggle and chooser are disabled, and so are the
        // picker options built further down.
        toggle.setEnabled(!pending);
        toggle.setOnClickListener(new ClickHandler(this, mine, 0));
        row.addView(toggle, new ViewGroup.LayoutParams(-2, -2));

        TextView chooser = activity.centeredText("⌄", 16, activity.mutedColor);
        chooser.setTag("comment-react-choose-" + id);
        chooser.setContentDescription(activity.localize("اختر تفاعلًا للتعليق",
                "React to comment", "Réagir au commentaire"));
        chooser.setEnabled(!pending);
        chooser.setOnClickListener(new SwitchClickListener(2, this));
        row.addView(chooser, new ViewGroup.LayoutParams(activity.dp(24), activity.dp(28)));

        // The summary block, with icons and total, appears only when total is above zero.
        if (summary.optInt("total") > 0) {
            LinearLayout stats = activity.createRow();
            stats.setTag("comment-react-summary-" + id);
            stats.setContentDescription(activity.localize("عدد التفاعلات: ",
                    "Reactions: ", "Réactions : ") + summary.optInt("total"));
            JSONObject counts = summary.optJSONObject("counts");
            // A missing counts object is replaced with an empty one, so no icons are drawn but the
            // total still is.
            if (counts == null) counts = new JSONObject();
            ArrayList<String> keys = new ArrayList<>();
            // Keys are taken in reactionKeys order and only when their count is positive, so each
            // later indexOf lookup finds its key.
            for (String key : MainActivity.reactionKeys) if (counts.optInt(key) > 0) keys.add(key);
            Collections.sort(keys, new SortComparator(1, counts));
            // Only the first three keys after sorting get icons. With five reacted keys, two get
            // no icon and appear only in the total.
            for (int i = 0; i < Math.min(3, keys.size()); i++) {
                ReactionView icon = new ReactionView(activity,
                        Arrays.asList(MainActivity.reactionKeys).indexOf(keys.get(i)));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.dp(17), activity.dp(17));
                params.setMarginEnd(activity.dp(3)); stats.addView(icon, params);
            }
            TextView count = activity.createTextView(String.valueOf(summary.optInt("total")), 11, activity.mutedColor);
            count.setTag("comment-react-count-" + id); stats.addView(count);
            row.addView(stats, new ViewGroup.LayoutParams(-2, activity.dp(28)));
        }
        addView(row, new LinearLayout.LayoutParams(-1, -2));

        // The full picker is added only while the id is in updatingIds.
        if (adapter.updatingIds.contains(id)) {
            FlowLayout picker = new FlowLayout(adapter, 3);
            picker.setPadding(activity.dp(7), activity.dp(5), activity.dp(7), activity.dp(5));
            GradientDrawable panel = activity.roundedBackground(activity.cardColor, 22);
            panel.setStroke(activity.dp(1), activity.borderColor); picker.setBackground(panel);
            picker.setTag("comment-react-picker-" + id);
            // The loop index i doubles as the ReactionView index because the options are built in
            // reactionKeys order.
            for (int i = 0; i < MainActivity.reactionKeys.length; i++) {
                final String key = MainActivity.reactionKeys[i];
                FrameLayout option = new FrameLayout(activity);
                option.setTag("comment-react-pick-" + id + "-" + key);
                option.setContentDescription(adapter.labelFor(key)); option.setSelected(mine.equals(key));
                option.setEnabled(!pending); GradientDrawable choice = activity.roundedBackground(Color.TRANSPARENT, 15);
                // The current reaction gets a 2dp accent outline and the selected state; the other
                // options keep a transparent background.
                if (mine.equals(key)) choice.setStroke(activity.dp(2), activity.accentColor); option.setBackground(choice);
                option.addView(new ReactionView(activity, i), new FrameLayout.LayoutParams(activity.dp(22), activity.dp(22), Gravity.CENTER));
                option.setOnClickListener(new ClickHandler(this, key, 1));
                picker.addView(option, new ViewGroup.LayoutParams(activity.dp(30), activity.dp(30)));
            }
            addView(picker, new LinearLayout.LayoutParams(-1, -2));
        }
        // The error line is appended below everything else whenever the id is in queuedIds.
        if (adapter.queuedIds.contains(id)) {
            TextView error = activity.createTextView(activity.localize("تعذر حفظ التفاعل. حاول مجددًا.",
                    "Could not save the reaction. Try again.", "Réaction impossible. Réessayez."),
                    10, Color.rgb(163, 67, 67));
            error.setTag("comment-react-error-" + id); addView(error);
        }
    }

}
