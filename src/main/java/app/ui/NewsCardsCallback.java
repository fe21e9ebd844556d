/*
 * Renders the news tab from one JSON response: a card for each item in "items", then a card
 * listing the enabled entries in "sources", then a closing disclaimer line. The callback first
 * checks that the response is still wanted, using both a request token and the activity's current
 * tab, user and page state, and drops it otherwise. On success it rebuilds listLayout from scratch
 * and posts an UploadResultTask to poll again. On failure it only updates the status text. All
 * views are built through MainActivity helpers, so card styling follows the activity's current
 * colors and typeface.
 */
package app.ui;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.text.TextUtil;

import com.draverio.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds everything needed to check that a response is still current and to rebuild the news list;
 * every field is final and set once, so a response is always compared with the state at the time
 * its request was made.
 */
public final class NewsCardsCallback implements JsonCallback2 {
    public final MainActivity activity;
    public final int requestId;
    /**
     * Only element 0 is read here; it serves as the request token that requestId is compared with.
     */
    public final int[] sourceIds;
    public final String filter;
    public final int version;
    public final SectionLayout container;
    public final Button refreshButton;
    public final TextView statusView;
    public final LinearLayout listLayout;
    public final Runnable[] callbacks;

    public NewsCardsCallback(MainActivity activity, int requestId, int[] sourceIds, String filter, int version, SectionLayout container, Button refreshButton, TextView statusView, LinearLayout listLayout, Runnable[] callbacks) {
        this.activity = activity;
        this.requestId = requestId;
        this.sourceIds = sourceIds;
        this.filter = filter;
        this.version = version;
        this.container = container;
        this.refreshButton = refreshButton;
        this.statusView = statusView;
        this.listLayout = listLayout;
        this.callbacks = callbacks;
    }

    @Override
    public void onResult(JSONObject data, Exception error) {
        MainActivity activity = this.activity;
        int requestId = this.requestId;
        int[] sourceIds = this.sourceIds;
        String filter = this.filter;
        int version = this.version;
        SectionLayout container = this.container;
        Button refreshButton = this.refreshButton;
        TextView statusView = this.statusView;
        LinearLayout listLayout = this.listLayout;
        Runnable[] callbacks = this.callbacks;
        // A newer request replaces sourceIds[0], so an older callback that arrives late stops here
        // and cannot overwrite newer cards.
        if (requestId != sourceIds[0]) {
            return;
        }
        // Even a current response is dropped if the user changed user, page or tab, or if the
        // container has been detached from its parent, because drawing into a layout that is no
        // longer shown would be wasted work.
        boolean sameView = filter.equals(activity.currentUserId) && version == activity.loadGeneration && activity.currentTab.equals("news") && container.getParent() != null;
        if (!sameView) {
            return;
        }
        // The button is enabled again only after both checks pass; a dropped response leaves it as
        // it is.
        refreshButton.setEnabled(true);
        if (error == null && data != null) {
            // While the server reports "refreshing", a progress message is shown above the list;
            // otherwise the status line is cleared.
            statusView.setText(data.optBoolean("refreshing") ? activity.localize("\u0646\u062c\u0644\u0628 \u0623\u062d\u062f\u062b \u0627\u0644\u0639\u0646\u0627\u0648\u064a\u0646 \u0645\u0646 \u0627\u0644\u0645\u0635\u0627\u062f\u0631\u2026", "Fetching the latest source headlines\u2026", "Chargement des derniers titres\u2026") : "");
            // The list is cleared and rebuilt in full on every response, so repeated polls never
            // add duplicate cards.
            listLayout.removeAllViews();
            JSONArray items = MainActivity.optArray("items", data);
            JSONArray sources = MainActivity.optArray("sources", data);
            for (int i = 0; i < items.length(); ++i) {
                LinearLayout row;
                LinearLayout meta;
                JSONObject item = items.optJSONObject(i);
                // Null entries are skipped without drawing a card, but they still count toward
                // items.length() for the empty-state check further down.
                if (item == null) continue;
                SectionLayout card = activity.addCard(listLayout);
                card.setTag("news-card-" + item.optString("id"));
                // The first card is drawn a little larger, with 22dp padding on every side against
                // 21dp for the rest; its headline is also larger further down.
                card.setPadding(activity.dp(i == 0 ? 22.0f : 21.0f), activity.dp(i == 0 ? 22.0f : 21.0f), activity.dp(i == 0 ? 22.0f : 21.0f), activity.dp(i == 0 ? 22.0f : 21.0f));
                // Only the first card in light mode gets a diagonal gradient from cardColor to
                // cardColor2 with a 20dp corner and a 1dp border; dark mode keeps the default card
                // background.
                if (i == 0 && !activity.darkMode) {
                    GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{activity.cardColor, activity.cardColor2});
                    bg.setCornerRadius(activity.dp(20.0f));
                    bg.setStroke(activity.dp(1.0f), activity.borderColor);
                    card.setBackground(bg);
                }
                String sourceId = item.optString("source_id");
                String sourceName = item.optString("source_name");
                // Looks up the display name in the sources array by matching id. The loop does not
                // break, so if several sources share an id the last one wins. Items whose
                // source_id is "manual" never take a source name and keep their own source_name.
                for (int j = 0; j < sources.length(); ++j) {
                    JSONObject source = sources.optJSONObject(j);
                    if (source == null || !source.optString("id").equals(sourceId) || sourceId.equals("manual")) continue;
                    sourceName = source.optString("name");
                }
                // If both the item and any matching source give an empty name, the card falls back
                // to the editorial label.
                if (sourceName.isEmpty()) {
                    sourceName = activity.localize("\u062a\u062d\u0631\u064a\u0631 Parlora", "Parlora editorial", "R\u00e9daction Parlora");
                }
                row = activity.createRow();
                // The avatar text is picked from a fixed set of known source ids, with "manual"
                // showing "we". Any other id gets the fallback glyph.
                View avatar = activity.centeredText(sourceId.equals("manual") ? "we" : (sourceId.equals("hespress") ? "H" : (sourceId.equals("map") ? "MAP" : (sourceId.equals("alyaoum24") ? "24" : "\u062c"))), 13, activity.accentColor);
                avatar.setBackground(activity.roundedBackground(activity.cardColor2, 10));
                row.addView(avatar, new LinearLayout.LayoutParams(activity.dp(34.0f), activity.dp(34.0f)));
                meta = activity.newVerticalLayout();
                meta.setPadding(activity.dp(9.0f), 0, activity.dp(9.0f), 0);
                TextView sourceLabel = activity.createTextView(sourceName, 11, activity.textColor);
                sourceLabel.setTypeface(activity.typeface, Typeface.BOLD);
                meta.addView(sourceLabel);
                // Only region "morocco" gets its own label; any other value, including a missing
                // one, is shown as the Arab world label.
                String region = item.optString("region").equals("morocco") ? activity.localize("\u0627\u0644\u0645\u063a\u0631\u0628", "Morocco", "Maroc") : activity.localize("\u0627\u0644\u0639\u0627\u0644\u0645 \u0627\u0644\u0639\u0631\u0628\u064a", "Arab world", "Monde arabe");
                String category = item.optString("category");
                String category2;
                // Categories not in this switch, and a missing category (optString returns ""),
                // fall through to the General label.
                switch (category) {
                    case "politics":
                        category2 = activity.localize("\u0633\u064a\u0627\u0633\u0629", "Politics", "Politique");
                        break;
                    case "economy":
                        category2 = activity.localize("\u0627\u0642\u062a\u0635\u0627\u062f", "Economy", "\u00c9conomie");
                        break;
                    case "sport":
                        category2 = activity.localize("\u0631\u064a\u0627\u0636\u0629", "Sport", "Sport");
                        break;
                    case "technology":
                        category2 = activity.localize("\u062a\u0643\u0646\u0648\u0644\u0648\u062c\u064a\u0627", "Technology", "Technologie");
                        break;
                    case "culture":
                        category2 = activity.localize("\u062b\u0642\u0627\u0641\u0629", "Culture", "Culture");
                        break;
                    default:
                        category2 = activity.localize("\u0639\u0627\u0645", "General", "G\u00e9n\u00e9ral");
                }
                meta.addView(activity.createTextView(region + " \u00b7 " + category2, 8, activity.mutedColor));
                row.addView(meta, new LinearLayout.LayoutParams(0, -2, 1.0f));
                // Flags are accepted either as JSON booleans or as the integer 1, because
                // org.json's optBoolean does not treat a number as true. The same pattern is used
                // for breaking, manual and enabled.
                if (item.optBoolean("pinned") || item.optInt("pinned") == 1) {
                    row.addView(activity.createTextView(activity.localize("\u0645\u062b\u0628\u062a", "Pinned", "\u00c9pingl\u00e9"), 8, activity.accentColor));
                }
                card.addView(row);
                activity.addDivider(card, 18);
                if (item.optBoolean("breaking") || item.optInt("breaking") == 1) {
                    TextView breaking = activity.createTextView(activity.localize("\u0639\u0627\u062c\u0644", "Breaking", "Urgent"), 9, -1);
                    breaking.setPadding(activity.dp(10.0f), activity.dp(3.0f), activity.dp(10.0f), activity.dp(3.0f));
                    breaking.setBackground(activity.roundedBackground(-4961221, 5));
                    card.addView(breaking, new LinearLayout.LayoutParams(-2, -2));
                    activity.addDivider(card, 12);
                }
                // The headline is 21 for the first card and 18 for the rest; its tag uses the same
                // item id as the card tag, so both can be found with findViewWithTag.
                TextView headline = activity.createTextView(item.optString("title"), i == 0 ? 21 : 18, activity.textColor);
                headline.setTag("news-title-" + item.optString("id"));
                headline.setTypeface(activity.typeface, Typeface.BOLD);
                headline.setLineSpacing(0.0f, 1.5f);
                card.addView(headline);
                String url = item.optString("url");
                // The headline becomes clickable only when the item has a URL; the footer link
                // below uses the same URL with a different ActionClickListener5 action code (13
                // instead of 12).
                if (!url.isEmpty()) {
                    headline.setOnClickListener(new ActionClickListener5(12, activity, url));
                }
                // The summary block and its divider are added only for a non-empty summary, so
                // cards without one keep their spacing tight.
                if (!item.optString("summary").isEmpty()) {
                    activity.addDivider(card, 16);
                    TextView summary = activity.createTextView(item.optString("summary"), 11, activity.mutedColor);
                    summary.setLineSpacing(0.0f, 1.8f);
                    card.addView(summary);
                }
                activity.addDivider(card, 20);
                activity.addSpacer(card);
                LinearLayout footer = activity.createRow();
                footer.setPadding(0, activity.dp(13.0f), 0, 0);
                // The time shown falls back from "published" to "fetched". When both are missing
                // or 0, the time label is left blank rather than formatting a zero timestamp.
                long published = item.optLong("published") > 0L ? item.optLong("published") : item.optLong("fetched");
                TextUtil.addViewWithWeight(0, -2, 1.0f, footer, activity.createTextView(published > 0L ? activity.formatTimeAgo(published) : "", 8, activity.mutedColor));
                // Items with a URL get a "Read source" link; items without one are marked as
                // platform editorial news instead.
                if (!url.isEmpty()) {
                    TextView link = activity.createTextView(activity.localize("\u0627\u0642\u0631\u0623 \u0645\u0646 \u0627\u0644\u0645\u0635\u062f\u0631", "Read source", "Lire la source"), 9, activity.accentColor);
                    link.setTypeface(activity.typeface, Typeface.BOLD);
                    link.setOnClickListener(new ActionClickListener5(13, activity, url));
                    footer.addView(link);
                } else {
                    footer.addView(activity.createTextView(activity.localize("\u062e\u0628\u0631 \u0645\u0646 \u0625\u062f\u0627\u0631\u0629 \u0627\u0644\u0645\u0646\u0635\u0629", "Platform editorial news", "Actualit\u00e9 de la plateforme"), 8, activity.mutedColor));
                }
                card.addView(footer);
                if (item.optBoolean("manual") || item.optInt("manual") == 1) {
                    activity.addDivider(card, 10);
                    card.addView(activity.createTextView(activity.localize("\u0623\u0636\u064a\u0641 \u064a\u062f\u0648\u064a\u064b\u0627 \u0628\u0648\u0627\u0633\u0637\u0629 \u0625\u062f\u0627\u0631\u0629 \u0627\u0644\u0645\u0646\u0635\u0629", "Added manually by platform administration", "Ajout\u00e9 manuellement par l\u2019administration"), 8, activity.mutedColor));
                }
            }
            // The empty-state card appears only when the array has no entries and no refresh is
            // running; during a refresh the status text already tells the user that headlines are
            // coming.
            if (items.length() == 0 && !data.optBoolean("refreshing")) {
                SectionLayout empty = activity.addCard(listLayout);
                empty.addView(activity.createTextView(activity.localize("\u0644\u0627 \u062a\u0648\u062c\u062f \u0623\u062e\u0628\u0627\u0631 \u0628\u0647\u0630\u0627 \u0627\u0644\u0627\u062e\u062a\u064a\u0627\u0631", "No news for these filters", "Aucune actualit\u00e9 pour ces filtres"), 16, activity.textColor));
                empty.addView(activity.createTextView(activity.localize("\u062c\u0631\u0651\u0628 \u0642\u0633\u0645\u064b\u0627 \u0622\u062e\u0631 \u0623\u0648 \u062d\u062f\u0651\u062b \u0627\u0644\u0645\u0635\u0627\u062f\u0631.", "Try another category or refresh the sources.", "Essayez une autre rubrique ou actualisez les sources."), 11, activity.mutedColor));
            }
            // The sources card is always added, even when no source is enabled, in which case it
            // holds only its title and note.
            SectionLayout sourcesCard = activity.addCard(listLayout);
            sourcesCard.addView(activity.createTextView(activity.localize("\u0627\u0644\u0645\u0635\u0627\u062f\u0631", "Sources", "Sources"), 15, activity.textColor));
            activity.addDivider(sourcesCard, 10);
            sourcesCard.addView(activity.createTextView(activity.localize("\u0646\u0639\u0631\u0636 \u0627\u0644\u0639\u0646\u0648\u0627\u0646 \u0648\u0627\u0644\u0631\u0627\u0628\u0637\u060c \u0648\u062a\u0628\u0642\u0649 \u062a\u0641\u0627\u0635\u064a\u0644 \u0627\u0644\u062e\u0628\u0631 \u0644\u062f\u0649 \u0646\u0627\u0634\u0631\u0647.", "Headlines and links are shown; full stories remain with their publisher.", "Titres et liens sont affich\u00e9s ; les d\u00e9tails restent chez leur \u00e9diteur."), 9, activity.mutedColor));
            for (int index = 0; index < sources.length(); ++index) {
                TextView nameText;
                JSONObject source;
                String status;
                TextView statusText;
                source = sources.optJSONObject(index);
                // Sources with neither enabled == true nor enabled == 1 are skipped, including
                // those where the field is missing.
                if (source == null || !source.optBoolean("enabled") && source.optInt("enabled") != 1) continue;
                activity.addDivider(sourcesCard, 12);
                activity.addSpacer(sourcesCard);
                nameText = activity.createTextView(source.optString("name"), 10, activity.accentColor);
                nameText.setPadding(0, activity.dp(10.0f), 0, 0);
                if (!source.optString("homepage").isEmpty()) {
                    // The source name links to the source only when it has a homepage; otherwise
                    // it is plain text.
                    nameText.setOnClickListener(new ActionClickListener(activity, source, 8));
                }
                sourcesCard.addView(nameText);
                Object errorValue = source.opt("error");
                // A source counts as failed when "error" is present and is not JSON null, not
                // false and not empty text. For example "timeout" shows the failure line, while
                // false moves on to last_success: a positive value shows "Last update" plus a
                // relative time, and 0 or missing shows "Awaiting first update".
                status = errorValue != null && errorValue != JSONObject.NULL && !Boolean.FALSE.equals(errorValue) && !String.valueOf(errorValue).isEmpty() ? activity.localize("\u062a\u0639\u0630\u0631 \u062a\u062d\u062f\u064a\u062b \u0627\u0644\u0645\u0635\u062f\u0631", "Source refresh failed", "Actualisation de la source impossible") : source.optLong("last_success") > 0L ? activity.localize("\u0622\u062e\u0631 \u062a\u062d\u062f\u064a\u062b ", "Last update ", "Derni\u00e8re mise \u00e0 jour ") + activity.formatTimeAgo(source.optLong("last_success")) : activity.localize("\u0628\u0627\u0646\u062a\u0638\u0627\u0631 \u0623\u0648\u0644 \u062a\u062d\u062f\u064a\u062b", "Awaiting first update", "Premi\u00e8re actualisation en attente");
                statusText = activity.createTextView(status, 8, activity.mutedColor);
                sourcesCard.addView(statusText);
            }
            activity.addDivider(listLayout, 12);
            listLayout.addView(activity.createTextView(activity.localize("\u0627\u0644\u0623\u062e\u0628\u0627\u0631 \u062a\u0639\u0643\u0633 \u0645\u062d\u062a\u0648\u0649 \u0645\u0635\u0627\u062f\u0631\u0647\u0627. \u062a\u062d\u0642\u0642 \u0645\u0646 \u0627\u0644\u062a\u0641\u0627\u0635\u064a\u0644 \u0648\u062a\u0627\u0631\u064a\u062e \u0627\u0644\u0646\u0634\u0631 \u0644\u062f\u0649 \u0627\u0644\u0645\u0635\u062f\u0631 \u0627\u0644\u0623\u0635\u0644\u064a.", "News reflects its sources. Check details and dates with the original publisher.", "Les actualit\u00e9s refl\u00e8tent leurs sources. V\u00e9rifiez les d\u00e9tails et dates chez l\u2019\u00e9diteur original."), 9, activity.mutedColor));
            // Poll quickly while the server is still refreshing, otherwise every 15 minutes
            int delay = data.optBoolean("refreshing") ? 4000 : 900000;
            // The follow-up task receives the same token, filter, version and container as this
            // callback, so the next response goes through the same staleness checks. Polling is
            // scheduled only on success; the error branch below schedules nothing.
            activity.mainHandler.postDelayed(new UploadResultTask(activity, requestId, sourceIds, filter, version, container, callbacks), (long) delay);
        } else {
            // The exception's own message is shown when there is one. A null message, or a null
            // error with null data, shows the localized load failure text instead.
            statusView.setText(error != null && error.getMessage() != null ? error.getMessage() : activity.localize("\u062a\u0639\u0630\u0631 \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0623\u062e\u0628\u0627\u0631", "Could not load news", "Actualit\u00e9s indisponibles"));
        }
    }
}
