/*
 * Builds the Android views for one screen: rows, columns, scroll views, avatars, icons, buttons
 * and labels. The activity, the account id and the right-to-left choice are all read once from the
 * host when the factory is created. Every size passed in is in dp and goes through dpToPx, using
 * the activity's display density. roundedBackground supplies the shared rounded fill used by
 * avatars, buttons and labels. dispatchIfActive is the only path that sends events back to the
 * host.
 */
package app.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverio.app.R;

import org.json.JSONObject;

public final class UiFactory {
    public final ContentSource host;
    public final Activity activity;
    /**
     * Captured once; dispatchIfActive compares it with the host's current account id, so a factory
     * built for an earlier account stops forwarding events.
     */
    public final String screenId;
    /**
     * Fixed when the factory is created, so views it builds keep their direction even if the
     * host's display name later changes, while localize rereads the name on every call.
     */
    public final boolean rtl;

    public UiFactory(ContentSource host) {
        this.host = host;
        activity = host.getActivity2();
        screenId = host.getAccountId();
        rtl = "ar".equals(host.getDisplayName());
    }

    // Only forwards the event while the same account is shown and the activity is alive.
    public void dispatchIfActive(String eventName, JSONObject data) {
        ContentSource source = host;
        if (!screenId.equals(source.getAccountId()) || activity.isFinishing() || activity.isDestroyed()) return;
        // A null payload is replaced by an empty JSONObject, so putMessage always receives an
        // object.
        source.putMessage(eventName, data != null ? data : new JSONObject());
    }

    public LinearLayout createRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // LinearLayout defaults to horizontal, so with RTL direction the children are placed from
        // right to left.
        row.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        return row;
    }

    public LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        return column;
    }

    public ScrollView makeScrollView(LinearLayout child, int backgroundColor, String tag) {
        ScrollView scroll = new ScrollView(activity);
        scroll.setTag(tag);
        // fillViewport stretches a short child to the full viewport height, so backgrounds reach
        // the bottom of the screen.
        scroll.setFillViewport(true);
        scroll.setBackgroundColor(backgroundColor);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setOnScrollChangeListener(new ScrollChangeListener(2, this));
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, which lets the column grow
        // vertically and scroll.
        scroll.addView(child, new FrameLayout.LayoutParams(-1, -2));
        return scroll;
    }

    public FrameLayout makeAvatar(JSONObject person, int sizeDp) {
        Activity activity = this.activity;
        FrameLayout avatar = new FrameLayout(activity);
        // A radius of half the size gives a circle, for example sizeDp 40 gives a 20 dp radius on
        // a 40 dp square.
        avatar.setBackground(roundedBackground(0x20FFFFFF, sizeDp / 2f));
        RoundedImageView image = new RoundedImageView(activity, sizeDp / 2);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackground(roundedBackground(-15316918, sizeDp / 2));
        image.setClipToOutline(true);
        ContentSource host = this.host;
        String 
        avatarUrl = person.optString("avatar");
        // The remote image is loaded only for a non-empty URL; otherwise the next line shows the
        // bundled avatar mark instead.
        if (avatarUrl != null && !avatarUrl.isEmpty()) host.loadImage(image, avatarUrl);
        if (person.optString("avatar").isEmpty()) image.setImageResource(R.drawable.wt_avatar_mark);
        avatar.addView(image, new FrameLayout.LayoutParams(dpToPx(sizeDp), dpToPx(sizeDp), Gravity.CENTER));
        // Falls back to "WeTalk" for accessibility when the person has no name.
        avatar.setContentDescription(person.optString("name", "WeTalk"));
        avatar.setOnClickListener(new ProfileClickListener(this, person, 2));
        return avatar;
    }

    public void addSpacer(LinearLayout parent, int size) {
        View spacer = new View(activity);
        // Width is fixed at 1 px and height is size dp, so the spacer adds vertical gaps in a
        // column.
        parent.addView(spacer, new LinearLayout.LayoutParams(1, dpToPx(size)));
    }

    public ImageView makeIcon(int drawable, int color, int sizeDp) {
        ImageView icon = new ImageView(activity);
        icon.setImageResource(drawable);
        icon.setImageTintList(ColorStateList.valueOf(color));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(sizeDp), dpToPx(sizeDp)));
        return icon;
    }

    public FrameLayout makeIconButton(String label, int drawable, int color, int sizeDp, Runnable action) {
        FrameLayout button = new FrameLayout(activity);
        button.setContentDescription(label);
        // The icon is always 24 dp and centered, whatever sizeDp is; sizeDp only sizes the touch
        // area.
        button.addView(makeIcon(drawable, color, 24), new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24), Gravity.CENTER));
        button.setOnClickListener(new RunnableClickListener2(action, 1));
        // Minimum 44 dp in both directions keeps the tap target usable.
        button.setMinimumWidth(dpToPx(44));
        button.setMinimumHeight(dpToPx(44));
        button.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(sizeDp), dpToPx(sizeDp)));
        return button;
    }

    public ImageButton makeImageButton(String label, int drawable, int tint, int size, int iconSize, int background) {
        ImageButton button = new ImageButton(activity);
        button.setImageResource(drawable);
        button.setImageTintList(ColorStateList.valueOf(tint));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int 
        iconPadding = dpToPx((size - iconSize) / 2f);
        button.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        // A radius of half the size makes the background a circle when the button is laid out size
        // dp square.
        button.setBackground(roundedBackground(background, size / 2f));
        button.setContentDescription(label);
        return button;
    }

    public GradientDrawable roundedBackground(int color, float radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dpToPx(radiusDp));
        return background;
    }

    public TextView makeLabel(String text, int sizeSp, int color, int weight) {
        Activity activity = this.activity;
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(sizeSp);
        label.setTextColor(color);
        label.setTypeface(FontLoader.load(weight, activity, "DM Sans"));
        label.setIncludeFontPadding(false);
        // First-strong lets each text choose its own direction from its first letters, so Arabic
        // and Latin text read correctly whatever rtl is.
        label.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        label.setGravity(Gravity.START);
        return label;
    }

    public TextView makeTextButton(String label, Runnable action) {
        TextView button = makeLabel(label, 13, -1, 600);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
        button.setBackground(roundedBackground(-16220285, 12));
        button.setContentDescription(label);
        button.setOnClickListener(new RunnableClickListener2(action, 0));
        return button;
    }

    public String localize(String arabic, String english, String french) {
        ContentSource host = this.host;
        // Reads the display name on every call; any value other than "ar" or "fr", null included,
        // gets the English text.
        return "ar".equals(host.getDisplayName()) ? arabic : ("fr".equals(host.getDisplayName()) ? french : english);
    }

    public int dpToPx(float dp) {
        // Rounds to the nearest pixel, for example 24 dp at density 2.75 gives 66 px.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

}
