/*
 * Shows a preview of the first link typed into a composer. Text changes call refresh, which
 * extracts a URL and, 650 ms later, runs fetchRunnable. Results for this view are handled by
 * DeferredRequest.onResult with kind 2, which sets preview and fetchFailed and calls render.
 * requestId rises on every URL change, collapse toggle and release, so isCurrent rejects responses
 * tagged with an older id. render rebuilds the whole view from url, collapsed, loading, preview
 * and fetchFailed.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.net.URI;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Draft preview for the first link detected in a post composer.
 *
 * <p>Request ids and the owner check keep stale asynchronous responses from updating it.
 */
public final class LinkPreviewView extends LinearLayout {
    public final WeTalkHelper host;
    public final EditText input;
    public final TextView summary;
    public final Supplier textSupplier;
    public final String type;
    public final String ownerId;
    /**
     * The handler is bound to the main looper, so delayed fetches run on the UI thread and
     * removeCallbacks can cancel them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One runnable instance is reused, so removeCallbacks cancels exactly the pending fetch.
     */
    public final ActionRunnable3 fetchRunnable = new ActionRunnable3(8, this);
    public final TextChangeWatcher textWatcher;
    public final Typeface typeface;
    public final int textColor, backgroundColor, strokeColor, secondaryTextColor;
    /**
     * released only ever goes from false to true. Once set, refresh and setCollapsed do nothing.
     */
    public boolean collapsed, loading, fetchFailed, released;
    public int requestId;
    /**
     * An empty string means no link, and render then hides the view.
     */
    public String url = "";
    public JSONObject preview;

    /**
     * Creates the preview and starts watching the composer.
     *
     * @param uiHost shared shell, text and image-loading helper.
     * @param linkInput input whose first link is previewed.
     * @param postSummary optional second field whose changes also trigger a refresh.
     * @param termsSupplier text that must be empty for a link to be extracted.
     * @param previewType composer type; only "post" shows previews.
     * @param collapse initial collapsed state.
     */
    public LinkPreviewView(WeTalkHelper uiHost, EditText linkInput, TextView postSummary,
            Supplier termsSupplier, String previewType, boolean collapse) {
        super((MainActivity) uiHost.target);
        MainActivity activity = (MainActivity) uiHost.target;
        host = uiHost;
        input = linkInput;
        summary = postSummary;
        textSupplier = termsSupplier;
        type = previewType;
        collapsed = collapse;
        // The owner is captured once. If the signed-in user changes, isCurrent and setCollapsed
        // reject all later updates.
        ownerId = activity.currentUserId;
        Typeface value;
        // A missing or unreadable font asset falls back to the default typeface instead of failing
        // construction.
        try { value = Typeface.createFromAsset(uiHost.getActivity().getAssets(), "Cairo-VF.ttf"); }
        catch (Exception ignored) { value = Typeface.DEFAULT; }
        typeface = value;
        // Each color is chosen from darkMode once, at construction, so a later theme change is not
        // reflected in this view.
        textColor = activity.darkMode ? 0xffeef5f1 : 0xff202b3c;
        backgroundColor = activity.darkMode ? 0xff203e3d : 0xffe6f2ef;
        strokeColor = activity.darkMode ? 0xff31504c : 0xffe8eeea;
        secondaryTextColor = activity.darkMode ? 0xffa8b7b3 : 0xff89919f;
        setTag("link-preview-draft");
        setOrientation(VERTICAL);
        // Only "ar" gets a right-to-left layout; every other language code is laid out left to
        // right.
        setLayoutDirection(activity.languageCode.equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        setPadding(0, dp(14), 0, dp(14));
        textWatcher = new TextChangeWatcher(2, this);
        // The same watcher goes on both fields, so release can detach it from each with one
        // reference.
        linkInput.addTextChangedListener(textWatcher);
        if (postSummary != null) postSummary.addTextChangedListener(textWatcher);
        // The first refresh previews text that is already in the input, without waiting for an
        // edit.
        refresh();
    }

    /**
     * Builds a clickable card for a server-produced preview.
     *
     * @param uiHost shared shell, text and image-loading helper.
     * @param previewObject server-produced preview descriptor.
     * @return the card, or null when the preview or its URL is not acceptable.
     */
    public static LinearLayout buildPreviewCard(WeTalkHelper uiHost, JSONObject previewObject) {
        if (previewObject == null) return null;
        String rawLink = previewObject.optString("url");
        try {
            URI validated = new URI(rawLink);
            // The URL must parse, start with http or https (case-insensitive, with dot matching
            // newlines), have a host and no user info, and also pass extractUrl. Any failure,
            // including a parse exception, yields null.
            if (!rawLink.matches("(?is)^https?://.*") || validated.getHost() == null
                    || validated.getRawUserInfo() != null || extractUrl(rawLink).isEmpty()) return null;
        } catch (Exception ignored) { return null; }
        MainActivity activity = (MainActivity) uiHost.target;
        float density = activity.getResources().getDisplayMetrics().density;
        Typeface value;
        try { value = Typeface.createFromAsset(uiHost.getActivity().getAssets(), "Cairo-VF.ttf"); }
        catch (Exception ignored) { value = Typeface.DEFAULT; }
        int backgroundColor = activity.darkMode ? 0xff203e3d : 0xffe6f2ef,
            textColor = activity.darkMode ? 0xffeef5f1 : 0xff202b3c,
            mutedColor = activity.darkMode ? 0xffa8b7b3 : 0xff89919f,
            strokeColor = activity.darkMode ? 0xff31504c : 0xffe8eeea;
        LinearLayout card = new LinearLayout(activity);
        card.setTag("link-preview-card");
        card.setOrientation(VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(15 * density);
        background.setStroke(Math.max(1, Math.round(density)), strokeColor);
        card.setBackground(background);
        card.setClipToOutline(true);
        if (previewObject.optBoolean("hasImage")
                && previewObject.optString("id").matches("[a-f0-9-]{36}")) {
            AspectRatioImageView image = new AspectRatioImageView(activity, density);
            image.setTag("link-preview-image");
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(image, new LayoutParams(-1, -2));
            uiHost.loadImage(image, "/api/community?op=linkPreviewImage&id=" + previewObject.optString("id"));
        }
        LinearLayout copy = new LinearLayout(activity);
        copy.setOrientation(VERTICAL);
        copy.setPadding(Math.round(18 * density), Math.round(15 * density), Math.round(18 * density), Math.round(15 * density));
        // The rows are the upper-cased domain, the title (or the domain when there is no title
        // key), and the description. Empty rows are skipped.
        String[] fields = {previewObject.optString("domain").toUpperCase(Locale.ROOT),
            previewObject.optString("title", previewObject.optString("domain")),
            previewObject.optString("description")};
        for (int index = 0; index < fields.length; index++) {
            if (fields[index].isEmpty()) continue;
            TextView row = new TextView(activity);
            row.setText(fields[index]);
            // The title row is bold, largest and in the main text color. The domain row is
            // smallest and forced left to right so an Arabic layout does not reorder it. The
            // description is capped at two lines with an ellipsis.
            row.setTextColor(index == 1 ? textColor : mutedColor);
            row.setTypeface(value, index == 1 ? Typeface.BOLD : Typeface.NORMAL);
            row.setIncludeFontPadding(false);
            row.setTextSize(index == 0 ? 11 : index == 1 ? 18 : 12);
            row.setTextDirection(index == 0
                    ? View.TEXT_DIRECTION_LTR : View.TEXT_DIRECTION_FIRST_STRONG);
            if (index == 2) {
                row.setMaxLines(2);
                row.setEllipsize(TextUtils.TruncateAt.END);
            }
            LayoutParams rowLayout = new LayoutParams(-1, -2);
            // Every row after the domain gets a top margin, even when the domain row itself was
            // skipped.
            if (index > 0) rowLayout.topMargin = Math.round(7 * density);
            copy.addView(row, rowLayout);
        }
        card.addView(copy);
        // Any language other than fr or en gets the Arabic prefix for the accessibility
        // description.
        String openPrefix = activity.languageCode.equals("fr") ? "Ouvrir le lien : "
                : activity.languageCode.equals("en") ? "Open link: " : "فتح الرابط: ";
        card.setContentDescription(openPrefix
                + previewObject.optString("title", previewObject.optString("domain")));
        // The listener gets rawLink exactly as validated above, not the form normalized by
        // extractUrl.
        card.setOnClickListener(new ClickActionListener(activity.currentUserId, uiHost, rawLink));
        return card;
    }

    /**
     * Returns "" when there is no acceptable link. Trailing punctuation is removed before parsing,
     * so a match ending in ")." loses both characters.
     */
    public static String extractUrl(String text) {
        // Takes the first http(s) or www. link, trims trailing punctuation, requires an
        // http(s) scheme and a host without user info, and adds "/" when the path is empty.
        Matcher match = Pattern.compile("(?:https?://|www\\.)[^\\s<>\"']+", Pattern.CASE_INSENSITIVE)
                .matcher(text == null ? "" : text);
        if (!match.find()) return "";
        // The stripped set includes Arabic comma, semicolon and question mark as well as closing
        // brackets.
        String value = match.group().replaceAll("[.,;:!?،؛؟)\\]}]+$", "");
        if (value.toLowerCase(Locale.ROOT).startsWith("www.")) value = "https://" + value;
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            if (!("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                    || uri.getRawUserInfo() != null || uri.getHost() == null || uri.getHost().isEmpty()) return "";
            // toASCIIString percent-encodes non-ASCII characters, so the returned link is always
            // ASCII.
            String ascii = uri.toASCIIString();
            if (uri.getRawPath() != null && !uri.getRawPath().isEmpty()) return ascii;
            // With an empty path, "/" is inserted just before the first "?" or "#". The query and
            // fragment stay after it unchanged, and with neither present the slash goes at the
            // end.
            int end = ascii.length(), query = ascii.indexOf('?'), fragment = ascii.indexOf('#');
            if (query >= 0) end = Math.min(end, query);
            if (fragment >= 0) end = Math.min(end, fragment);
            return ascii.substring(0, end) + "/" + ascii.substring(end);
        } catch (Exception ignored) { return ""; }
    }

    public boolean isCurrent(int currentRequestId) {
        // A response is stale when the view is released, a newer request has started, the
        // signed-in user has changed, or the activity is finishing or destroyed.
        return !released && currentRequestId == requestId && ownerId.equals(((MainActivity) host.target).currentUserId)
                && !((MainActivity) host.target).isFinishing() && !((MainActivity) host.target).isDestroyed();
    }

    /** Releases external references, cancels pending work and invalidates staged results. */
    public void release() {
        released = true;
        // Raising the id makes any response still in flight fail isCurrent.
        requestId++;
        handler.removeCallbacks(fetchRunnable);
        input.removeTextChangedListener(textWatcher);
        if (summary != null) summary.removeTextChangedListener(textWatcher);
    }

    /**
     * Converts dp to pixels at the current density, rounded; 14 dp at density 2.5 gives 35 px.
     */
    public int dp(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    public TextView createTextView(int color, String text) {
        TextView view = new TextView(getContext());
        view.setText(text); view.setTextSize(12); view.setTextColor(color);
        view.setTypeface(typeface); view.setIncludeFontPadding(false);
        view.setTextDirection(android.view.View.TEXT_DIRECTION_FIRST_STRONG);
        return view;
    }

    public void refresh() {
        if (released) return;
        // A link is looked for only in "post" composers and only while the supplied text is empty.
        // Otherwise the URL becomes empty, which hides the view.
        String nextUrl = "post".equals(type) && ((String) textSupplier.get()).isEmpty() ? extractUrl(input.getText().toString()) : "";
        // An unchanged URL only redraws, so edits elsewhere in the text neither restart nor cancel
        // a pending fetch.
        if (nextUrl.equals(url)) { render(); return; }
        url = nextUrl; requestId++; handler.removeCallbacks(fetchRunnable); preview = null;
        // loading is set only for a non-empty URL on an expanded view. A collapsed view keeps its
        // URL but does not fetch.
        fetchFailed = false; loading = !url.isEmpty() && !collapsed; render();
        // The delay prevents one request per keystroke; a replaced URL cancels the pending load.
        if (loading) handler.postDelayed(fetchRunnable, 650);
    }

    public void render() {
        // Each call rebuilds the view from scratch, so refresh, setCollapsed and the response
        // callback can all call render repeatedly.
        removeAllViews(); setVisibility(url.isEmpty() ? GONE : VISIBLE); if (url.isEmpty()) return;
        // When collapsed, only a restore chip is shown, with no header, card or status text.
        if (collapsed) {
            TextView restore = createTextView(0xff087f83, localize("إظهار معاينة الرابط", "Afficher l’aperçu", "Show link preview"));
            restore.setTag("link-preview-restore");
            restore.setPadding(dp(14), dp(9), dp(14), dp(9));
            GradientDrawable chip = new GradientDrawable();
            chip.setColor(backgroundColor);
            chip.setCornerRadius(dp(10));
            restore.setBackground(chip);
            restore.setOnClickListener(new ToggleClickListener(this, 0));
            addView(restore); return;
        }
        LinearLayout header = new LinearLayout(getContext()); header.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = createTextView(textColor, localize("معاينة الرابط", "Aperçu du lien", "Link preview"));
        label.setTypeface(typeface, Typeface.BOLD); header.addView(label, new LayoutParams(0, -2, 1));
        ImageButton close = new ImageButton(getContext());
        close.setImageResource(R.drawable.wt_close);
        close.setImageTintList(ColorStateList.valueOf(textColor));
        close.setPadding(dp(7), dp(7), dp(7), dp(7));
        GradientDrawable button = new GradientDrawable();
        button.setColor(backgroundColor);
        button.setCornerRadius(dp(15));
        button.setStroke(dp(1), strokeColor);
        close.setBackground(button);
        close.setTag("link-preview-remove");
        close.setContentDescription(localize("إزالة معاينة الرابط", "Supprimer l’aperçu", "Remove link preview"));
        close.setOnClickListener(new ToggleClickListener(this, 1));
        header.addView(close, new LayoutParams(dp(30), dp(30)));
        addView(header);
        if (loading) addView(createTextView(secondaryTextColor, localize("نحمّل معاينة الرابط…",
                "Chargement de l’aperçu…", "Loading link preview…")));
        if (preview != null) {
            // buildPreviewCard validates the server URL again. If it rejects the preview, no card
            // appears, but the no-image note below can still be added.
            LinearLayout card = buildPreviewCard(host, preview);
            if (card != null) {
                LayoutParams cardLayout = new LayoutParams(-1, -2);
                cardLayout.topMargin = dp(12);
                cardLayout.bottomMargin = dp(12);
                addView(card, cardLayout);
            }
        }
        // The failure text takes precedence over the no-image note; when neither applies, nothing
        // is added.
        String unavailable = fetchFailed
                ? localize("تعذر جلب المعاينة. يمكنك نشر الرابط دون صورة.",
                "Aperçu indisponible. Le lien peut être publié sans image.",
                "Preview unavailable. You can publish the link without an image.")
                : preview != null && !preview.optBoolean("hasImage")
                ? localize("لم يوفر المصدر صورة متاحة للمعاينة.",
                "Aucune image disponible depuis la source.",
                "The source did not provide an available preview image.") : "";
        if (!unavailable.isEmpty()) addView(createTextView(secondaryTextColor, unavailable));
    }

    public void setCollapsed(boolean value) {
        // Ignored after release, or when the signed-in user is no longer the owner.
        if (released || !ownerId.equals(((MainActivity) host.target).currentUserId)) return;
        // Every toggle discards the current preview and cancels any pending fetch. Expanding with
        // a URL schedules a new fetch 650 ms later.
        collapsed = value; requestId++; handler.removeCallbacks(fetchRunnable); preview = null;
        fetchFailed = false; loading = !url.isEmpty() && !collapsed; render();
        if (loading) handler.postDelayed(fetchRunnable, 650);
    }

    public String localize(String arabic, String french, String english) {
        // The arguments are Arabic, French and English in that order. Any language code other than
        // fr or en returns the Arabic text.
        return ((MainActivity) host.target).languageCode.equals("fr")
                ? french : ((MainActivity) host.target).languageCode.equals("en") ? english : arabic;
    }
}
