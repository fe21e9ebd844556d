/*
 * When canShare is false, switches to the tab named by shareTarget. Before opening the profile tab
 * it points that tab at the current user. Otherwise it builds a create menu: a rounded card with a
 * heading and four options (post, reel, video, photo), two per row. Each option is wired to a
 * ClickActionListener carrying its type. The dialog is shown first; then the options are animated
 * in, and the window is anchored above the bottom bar and given a capped width.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

/**
 * Click handler for a bottom-bar tab: either opens the create menu as a
 * bottom-anchored dialog, or switches to the given tab.
 */
public final class ShareMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean canShare;
    public final String shareTarget;

    public ShareMenuClickListener(MainActivity activity, boolean canShare, String shareTarget) {
        this.activity = activity;
        this.canShare = canShare;
        this.shareTarget = shareTarget;
    }

    @Override
    public void onClick(View view) {
        final var activity = this.activity;
        final var canShare = this.canShare;
        final var shareTarget = this.shareTarget;
        boolean sharedFlag = MainActivity.sharedFlag;
        if (!canShare) {
            // Opening the profile tab from this listener always shows the signed-in user's own
            // profile.
            if (shareTarget.equals("profile")) activity.profileId = activity.currentUserId;
            activity.openTab(shareTarget);
            return;
        }
        var box = activity.newVerticalLayout();
        box.setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(16));
        // The tag marks the menu container, and each option gets a matching "create-" tag such as
        // "create-reel".
        box.setTag("create-menu");
        box.setBackground(activity.roundedBackground(activity.cardColor, 20));
        var dialog = new AlertDialog.Builder(activity).setView(box).create();
        var heading = activity.createTextView(activity.localize("شارك حكايتك", "Share your story", "Partagez votre histoire"), 18, activity.textColor);
        heading.setPadding(activity.dp(8), activity.dp(4), activity.dp(8), activity.dp(12));
        box.addView(heading);
        // The types, labels and icons arrays are parallel: index i gives an option's type,
        // localized label and icon.
        String[] types = {"all", "reel", "video", "image"};
        String[] labels = {
                activity.localize("منشور", "Post", "Publication"),
                activity.localize("ريلز", "Reel", "Reel"),
                activity.localize("فيديو", "Video", "Vidéo"),
                activity.localize("صورة", "Photo", "Photo")
        };
        int[] icons = {
                com.draverio.app.R.drawable.wt_edit,
                com.draverio.app.R.drawable.wt_play,
                com.draverio.app.R.drawable.wt_video,
                com.draverio.app.R.drawable.wt_image
        };
        // A new row is created at every even i, so options 0 and 1 share the first row and options
        // 2 and 3 the second. Because i starts at 0, row is set before its first use.
        LinearLayout row = null;
        for (int i = 0; i < types.length; i++) {
            final var type = types[i];
            var option = activity.createRow();
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(10));
            option.setMinimumHeight(activity.dp(52));
            var icon = new android.widget.ImageView(activity);
            icon.setImageResource(icons[i]);
            icon.setImageTintList(android.content.res.ColorStateList.valueOf(activity.accentColor));
            option.addView(icon, new LinearLayout.LayoutParams(activity.dp(22), activity.dp(22)));
            var optionLabel = activity.createTextView(labels[i], 15, activity.textColor);
            optionLabel.setPaddingRelative(activity.dp(12), 0, 0, 0);
            // Zero width with weight 1 lets the label take all the space left after the 22dp icon.
            option.addView(optionLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            option.setTag("create-" + type);
            option.setContentDescription(labels[i]);
            // The listener receives the dialog as well as the type, so it can act on the menu it
            // belongs to.
            option.setOnClickListener(new ClickActionListener(activity, dialog, type, 2));
            if (i % 2 == 0) { row = activity.createRow(); box.addView(row); }
            option.setBackground(activity.roundedBackground(activity.cardColor2, 14));
            var optionParams = new LinearLayout.LayoutParams(0, activity.dp(56), 1);
            optionParams.setMargins(activity.dp(4), activity.dp(4), activity.dp(4), activity.dp(4));
            row.addView(option, optionParams);
            // Options start transparent and 10dp lower. The loop after show animates them into
            // place.
            option.setAlpha(0f);
            option.setTranslationY(activity.dp(10));
        }
        // The dismiss handler runs however the dialog closes, whether from an option or by
        // cancelling.
        dialog.setOnDismissListener(new DismissHandler(0, activity));
        dialog.show();
        activity.animateFab(true);
        // Fade and slide each option in, staggered by its row and column.
        for (int rowIndex = 1; rowIndex < box.getChildCount(); rowIndex++) {
            ViewGroup option = (ViewGroup) box.getChildAt(rowIndex);
            for (int i = 0; i < option.getChildCount(); i++)
                option.getChildAt(i).animate().alpha(1f).translationY(0f)
                        .setStartDelay(i * 25L + (rowIndex - 1) * 35L).setDuration(180L).start();
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(activity.roundedBackground(activity.cardColor, 16));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // With bottom gravity, params.y is an offset up from the screen bottom. The max keeps
            // it at least dp(60) even while the bar's height is still 0, and 10dp more leaves a
            // gap above the bar.
            int tabBottom = Math.max(activity.dp(60), activity.bottomBar.getHeight());
            params.y = tabBottom + activity.dp(10);
            dialog.getWindow().setAttributes(params);
            // Width is 440dp but never more than the screen width minus 16dp. On a 360dp-wide
            // screen that gives 344dp.
            dialog.getWindow().setLayout(Math.min(activity.dp(440), activity.getResources().getDisplayMetrics().widthPixels - activity.dp(16)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
