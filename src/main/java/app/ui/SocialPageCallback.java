/*
 * Renders one of two social hub screens into a given layout when an asynchronous JSON request
 * finishes. The callback holds a panel, a destination layout and a mode fixed at construction;
 * onResult picks the screen from the mode and rebuilds the layout from the result. On error it
 * hands the layout, the exception and a retry task to the panel instead of drawing. On success it
 * first stores the result on the panel (friendsData or pendingData) and then reads back from that
 * stored object, so the panel keeps the latest response for later actions.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless beyond its three final fields, so one instance can serve one request for one screen;
 * the same shape is built again for each request.
 */
public final class SocialPageCallback implements JsonCallback2 {
    /**
     * Chooses the screen: 0 gives the friend lists and birthdays view, every other value gives the
     * advertising dashboard.
     */
    public final int mode;
    /**
     * Supplies the helpers for localized text, view factories, colors and dp conversion, and
     * receives the parsed data.
     */
    public final HubPanels page;
    /**
     * Emptied and refilled on every successful result, so all views it held before are dropped.
     */
    public final LinearLayout container;

    /**
     * Only stores its arguments; nothing is drawn until onResult is called.
     */
    public SocialPageCallback(final HubPanels panel, final LinearLayout destination, final int mode) {
        this.mode = mode;
        this.page = panel;
        this.container = destination;
    }

    @Override
    public final void onResult(final JSONObject result, final Exception error) {
        // The same result and error pair is interpreted differently per mode; an unexpected mode
        // value falls into the dashboard branch.
        switch (this.mode) {
            // Mode 0 renders friend lists and birthdays; any other mode renders the advertising dashboard.
            case 0: {
                // Local copies of the fields keep the long view-building code short.
                final HubPanels page = this.page;
                final LinearLayout container = this.container;
                // The early break leaves the container untouched by this method, and friendsData
                // is not overwritten by a failed request; the retry task is built on the same
                // panel.
                if (error != null) {
                    page.showError(container, error, new SocialPanelTask(page, 10));
                    break;
                }
                // Stored before drawing; every read below goes through page.friendsData rather
                // than the raw parameter.
                page.friendsData = result;
                // Clearing first makes a repeated result replace the screen instead of appending a
                // second copy.
                container.removeAllViews();
                final Typeface typeface = page.typeface;
                // The title is skipped when the panel reports its header is already shown, so it
                // is not drawn twice.
                if (!page.headerShown) {
                    page.addTitle(container, page.localize("\u0642\u0648\u0627\u0626\u0645 \u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0648\u0623\u0639\u064a\u0627\u062f \u0627\u0644\u0645\u064a\u0644\u0627\u062f", "Friend lists and birthdays", "Listes d\u2019amis et anniversaires"));
                }
                container.addView(page.createText(page.localize("\u0642\u0648\u0627\u0626\u0645\u0643 \u062e\u0627\u0635\u0629 \u0628\u0643. \u062a\u063a\u064a\u064a\u0631\u0627\u062a\u0647\u0627 \u062a\u0637\u0628\u0642 \u0639\u0644\u0649 \u0627\u0644\u0645\u0634\u0627\u0631\u0643\u0627\u062a \u0627\u0644\u062c\u062f\u064a\u062f\u0629.", "Your lists are private. Changes apply to new posts.", "Vos listes sont priv\u00e9es. Les modifications s\u2019appliquent aux nouvelles publications."), 11, page.mutedColor));
                // The wrapping layout lets list buttons flow onto new lines when they do not fit
                // one row.
                final ViewGroup group = new WrapLayout(page);
                // A missing or non-array lists key becomes an empty array, so the loop then adds
                // only the fixed buttons.
                final JSONArray lists = HubPanels.arrayOrEmpty("lists", page.friendsData);
                // Records whether any returned list is flagged close, which decides if a separate
                // Close friends button must be added.
                boolean hasCloseList = false;
                for (int i = 0; i < lists.length(); ++i) {
                    final JSONObject list = lists.optJSONObject(i);
                    if (list != null) {
                        final boolean close = list.optBoolean("close");
                        // Non-object entries are skipped by the null check above, so they cannot
                        // set this flag.
                        hasCloseList |= close;
                        String label;
                        if (close) {
                            label = page.localize("\u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u0642\u0631\u0628\u0648\u0646", "Close friends", "Amis proches");
                        }
                        else {
                            // A regular list shows its name, member count and an edit hint, e.g.
                            // name "Work" with three members gives "Work (3) · Edit"; a missing
                            // members array counts as 0.
                            label = list.optString("name") + " (" + HubPanels.arrayOrEmpty("members", list).length() + ") \u00b7 " + page.localize("\u062a\u0639\u062f\u064a\u0644", "Edit", "Modifier");
                        }
                        // Each list button gets the list's own JSON object, so pressing it acts on
                        // that list; the -2, -2 params wrap the button to its content.
                        group.addView(page.createButton(new DeferredRunnable(page, list, 0), label, false), new ViewGroup.LayoutParams(-2, -2));
                    }
                }
                // Without a close list in the data, a Close friends button still appears, backed
                // by a panel task instead of list data, so the option is offered at least once.
                if (!hasCloseList) {
                    group.addView(page.createButton(new SocialPanelTask(page, 1), page.localize("\u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u0642\u0631\u0628\u0648\u0646", "Close friends", "Amis proches"), false), new ViewGroup.LayoutParams(-2, -2));
                }
                // The New list button is added after all list buttons, so it always ends the
                // group.
                group.addView(page.createButton(new SocialPanelTask(page, 2), "+ " + page.localize("\u0642\u0627\u0626\u0645\u0629 \u062c\u062f\u064a\u062f\u0629", "New list", "Nouvelle liste"), false), new ViewGroup.LayoutParams(-2, -2));
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                final LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(-1, -2);
                groupParams.topMargin = page.dp(12.0f);
                groupParams.bottomMargin = page.dp(12.0f);
                container.addView(group, groupParams);
                // A fresh empty column is created on each render and kept on page.listEditor,
                // replacing the reference from any earlier render.
                page.listEditor = page.createColumn();
                container.addView(page.listEditor);
                final TextView birthdayTitle = page.createText(page.localize("\u0639\u064a\u062f \u0645\u064a\u0644\u0627\u062f\u064a", "My birthday", "Mon anniversaire"), 15, page.textColor);
                // Style 1 is Typeface.BOLD applied on top of the panel's typeface.
                birthdayTitle.setTypeface(typeface, Typeface.BOLD);
                final LinearLayout.LayoutParams birthdayTitleParams = new LinearLayout.LayoutParams(-1, -2);
                birthdayTitleParams.topMargin = page.dp(18.0f);
                container.addView(birthdayTitle, birthdayTitleParams);
                container.addView(page.createText(page.localize("\u0644\u0627 \u0646\u062d\u0641\u0638 \u0633\u0646\u0629 \u0627\u0644\u0645\u064a\u0644\u0627\u062f \u0647\u0646\u0627", "Your birth year is not stored here", "L\u2019ann\u00e9e de naissance n\u2019est pas enregistr\u00e9e ici"), 11, page.mutedColor));
                JSONObject birthday;
                // A missing birthday object is replaced by an empty one, so the optString reads
                // below return empty strings instead of failing.
                if ((birthday = page.friendsData.optJSONObject("birthday")) == null) {
                    birthday = new JSONObject();
                }
                // The date is split on "-" and both parts are used only when there are exactly
                // two. For "04-15" month is "04" and day is "15"; an empty or missing date splits
                // to one empty part, so both fall back to the dash placeholder.
                final String[] dateParts = birthday.optString("date").split("-");
                String month;
                if (dateParts.length == 2) {
                    month = dateParts[0];
                }
                else {
                    month = "\u2014";
                }
                String day;
                if (dateParts.length == 2) {
                    day = dateParts[1];
                }
                else {
                    day = "\u2014";
                }
                final WrapLayout birthdayRow = new WrapLayout(page);
                final LinearLayout monthColumn = page.createColumn();
                final LinearLayout dayColumn = page.createColumn();
                final LinearLayout visibilityColumn = page.createColumn();
                // Index 0 of each array holds the dash placeholder, so a birthday without a date
                // still matches a spinner entry.
                final String[] months = new String[13];
                final String[] days = new String[32];
                days[0] = "\u2014";
                months[0] = "\u2014";
                // Entries are zero-padded with Locale.ROOT so digits stay ASCII whatever the
                // device language, giving "01" to "12" and "01" to "31".
                for (int j = 1; j < 13; ++j) {
                    months[j] = String.format(Locale.ROOT, "%02d", j);
                }
                for (int k = 1; k < 32; ++k) {
                    days[k] = String.format(Locale.ROOT, "%02d", k);
                }
                // Each spinner goes into its own column and receives the value parsed above as its
                // initial selection.
                final AdapterView monthSpinner = page.addSpinner(monthColumn, page.localize("\u0627\u0644\u0634\u0647\u0631", "Month", "Mois"), months, month);
                final AdapterView daySpinner = page.addSpinner(dayColumn, page.localize("\u0627\u0644\u064a\u0648\u0645", "Day", "Jour"), days, day);
                // The tags give these spinners fixed string identifiers apart from the object
                // references passed to the save action.
                monthSpinner.setTag("social-birthday-month");
                daySpinner.setTag("social-birthday-day");
                final String[] visibilityOptions = { page.localize("\u0623\u0646\u0627 \u0641\u0642\u0637", "Only me", "Moi uniquement"), page.localize("\u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621", "Friends", "Amis") };
                // Only the exact value "friends" selects the second option; any other or missing
                // visibility shows Only me.
                final AdapterView visibilitySpinner = page.addSpinner(visibilityColumn, page.localize("\u0627\u0644\u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0645\u062a\u0642\u062f\u0645", "Advanced audience", "Audience avanc\u00e9e"), visibilityOptions, birthday.optString("visibility").equals("friends") ? visibilityOptions[1] : visibilityOptions[0]);
                visibilitySpinner.setTag("social-birthday-visibility");
                // Fixed dp widths keep the three columns at a stable size inside the wrapping row.
                birthdayRow.addView(monthColumn, new ViewGroup.LayoutParams(page.dp(75.0f), -2));
                birthdayRow.addView(dayColumn, new ViewGroup.LayoutParams(page.dp(75.0f), -2));
                birthdayRow.addView(visibilityColumn, new ViewGroup.LayoutParams(page.dp(130.0f), -2));
                // Starts empty; it is handed to the save action below and placed under the row so
                // that action has a view for its outcome.
                final TextView birthdayStatus = page.createText("", 11, page.mutedColor);
                // The save action receives all three spinners and the status view, so it reads the
                // current selections when pressed rather than the values at render time.
                birthdayRow.addView(page.createButton(new DeferredAction(page, monthSpinner, daySpinner, birthdayStatus, visibilitySpinner, 5), page.localize("\u062d\u0641\u0638", "Save", "Enregistrer"), true), new ViewGroup.LayoutParams(-2, page.dp(38.0f)));
                container.addView(birthdayRow, new LinearLayout.LayoutParams(-1, -2));
                container.addView(birthdayStatus);
                final TextView upcomingTitle = page.createText(page.localize("\u0623\u0639\u064a\u0627\u062f \u0645\u064a\u0644\u0627\u062f \u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u062e\u0644\u0627\u0644 30 \u064a\u0648\u0645\u064b\u0627", "Friends\u2019 birthdays within 30 days", "Anniversaires des amis dans les 30 jours"), 15, page.textColor);
                upcomingTitle.setTypeface(typeface, Typeface.BOLD);
                final LinearLayout.LayoutParams upcomingTitleParams = new LinearLayout.LayoutParams(-1, -2);
                upcomingTitleParams.topMargin = page.dp(18.0f);
                container.addView(upcomingTitle, upcomingTitleParams);
                // The upcoming list is read from the stored data; missing or invalid gives an
                // empty array and the placeholder line below.
                final JSONArray upcoming = HubPanels.arrayOrEmpty("upcoming", page.friendsData);
                // The empty message and the loop are independent, so with no entries only the
                // message is shown.
                if (upcoming.length() == 0) {
                    container.addView(page.createText(page.localize("\u0644\u0627 \u062a\u0648\u062c\u062f \u0623\u0639\u064a\u0627\u062f \u0645\u064a\u0644\u0627\u062f \u0645\u0634\u062a\u0631\u0643\u0629 \u0642\u0631\u064a\u0628\u0629", "No upcoming shared birthdays", "Aucun anniversaire partag\u00e9 \u00e0 venir"), 11, page.mutedColor));
                }
                for (int l = 0; l < upcoming.length(); ++l) {
                    final JSONObject friend = upcoming.optJSONObject(l);
                    if (friend != null) {
                        // A days value of 0 shows Today!, otherwise the count, e.g. 5 gives "Days
                        // away: 5"; because optInt returns 0 when the key is missing, an entry
                        // without days also shows Today!.
                        final TextView friendRow = page.createText(new StringBuilder().append("\ud83c\udf82 ").append(friend.optString("name")).append(" \u00b7 ").append((friend.optInt("days") == 0) ? page.localize("\u0627\u0644\u064a\u0648\u0645!", "Today!", "Aujourd\u2019hui !") : (page.localize("\u0628\u0639\u062f \u0623\u064a\u0627\u0645: ", "Days away: ", "Dans (jours) : ") + friend.optInt("days"))).toString(), 12, page.textColor);
                        friendRow.setPadding(0, page.dp(7.0f), 0, page.dp(7.0f));
                        // The whole row is clickable and carries the friend's JSON object to the
                        // click action.
                        friendRow.setOnClickListener(new ViewClickAction(page, friend, 5));
                        container.addView(friendRow);
                    }
                }
                break;
            }
            default: {
                // Same error handling pattern as mode 0, but with a different retry task and
                // writing to pendingData.
                final HubPanels page = this.page;
                final LinearLayout container = this.container;
                if (error != null) {
                    page.showError(container, error, new SocialPanelTask(page, 9));
                    break;
                }
                // Stored before drawing, and all later reads use page.pendingData.
                page.pendingData = result;
                container.removeAllViews();
                final Typeface typeface = page.typeface;
                JSONObject summary;
                // A missing summary becomes an empty object, so each stat card falls back to the
                // "0" default below.
                if ((summary = page.pendingData.optJSONObject("summary")) == null) {
                    summary = new JSONObject();
                }
                // Each pair is a JSON key and its localized label; the order sets the card order
                // and puts CTR last at index 4.
                final String[][] stats = { { "active", page.localize("\u062d\u0645\u0644\u0627\u062a \u0646\u0634\u0637\u0629", "Active campaigns", "Campagnes actives") }, { "scheduled", page.localize("\u062d\u0645\u0644\u0627\u062a \u0645\u062c\u062f\u0648\u0644\u0629", "Scheduled campaigns", "Campagnes planifi\u00e9es") }, { "impressions", page.localize("\u0639\u0631\u0648\u0636 \u0641\u0631\u064a\u062f\u0629", "Unique impressions", "Impressions uniques") }, { "clicks", page.localize("\u0646\u0642\u0631\u0627\u062a \u0641\u0631\u064a\u062f\u0629", "Unique clicks", "Clics uniques") }, { "ctr", "CTR" } };
                // Two stat cards per row; the CTR value gets a percent sign.
                for (int i = 0; i < 5; i += 2) {
                    final LinearLayout row = page.createRow();
                    // The loop visits i = 0, 2, 4, giving rows (active, scheduled), (impressions,
                    // clicks) and CTR alone; only index 4 gets the percent sign, so a ctr of "3.2"
                    // shows "3.2%".
                    page.addStatCard(row, new StringBuilder().append(summary.optString(stats[i][0], "0")).append((i == 4) ? "%" : "").toString(), stats[i][1]);
                    final int next = i + 1;
                    // For i = 4, next is 5, so the last row holds a single card.
                    if (next < 5) {
                        page.addStatCard(row, summary.optString(stats[next][0], "0"), stats[next][1]);
                    }
                    final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                    rowParams.bottomMargin = page.dp(10.0f);
                    container.addView(row, rowParams);
                }
                container.addView(page.createText(page.localize("\u0627\u0644\u0639\u0631\u0648\u0636 \u0648\u0627\u0644\u0646\u0642\u0631\u0627\u062a \u0641\u0631\u064a\u062f\u0629 \u0644\u0643\u0644 \u062d\u0633\u0627\u0628 \u0648\u0625\u0639\u0644\u0627\u0646 \u0648\u064a\u0648\u0645. \u0647\u0630\u0647 \u0625\u062d\u0635\u0627\u0621\u0627\u062a \u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0648\u0644\u064a\u0633\u062a \u0641\u0648\u0627\u062a\u064a\u0631.", "Impressions and clicks are unique per account, ad and day. Usage statistics, not invoices.", "Impressions et clics uniques par compte, annonce et jour. Statistiques d\u2019usage, pas des factures."), 11, page.mutedColor));
                // The budget line always starts with its label; with no budgets it shows only that
                // label.
                final JSONArray budgets = HubPanels.arrayOrEmpty("budgets", page.pendingData);
                final StringBuilder sb = new StringBuilder(page.localize("\u0645\u064a\u0632\u0627\u0646\u064a\u0629 \u0645\u062e\u0637\u0637\u0629", "Planned budget", "Budget pr\u00e9vu"));
                // Each valid budget is appended after a middle dot, e.g. minor 12345 in EUR gives
                // " · 123.45 EUR"; toPlainString avoids exponent notation and negative amounts
                // keep their sign.
                for (int i = 0; i < budgets.length(); ++i) {
                    final JSONObject budget = budgets.optJSONObject(i);
                    if (budget != null) {
                        // Amounts are stored in minor units (two decimal places).
                        sb.append(" \u00b7 ").append(BigDecimal.valueOf(budget.optLong("minor"), 2).toPlainString()).append(' ').append(budget.optString("currency"));
                    }
                }
                // All budgets end up on one text line rather than one view per currency.
                container.addView(page.createText(sb.toString(), 11, page.mutedColor));
                final TextView dailyTitle = page.createText(page.localize("\u0627\u0644\u0623\u062f\u0627\u0621 \u0627\u0644\u064a\u0648\u0645\u064a", "Daily performance", "Performance quotidienne"), 16, page.textColor);
                dailyTitle.setTypeface(typeface, Typeface.BOLD);
                final LinearLayout.LayoutParams dailyTitleParams = new LinearLayout.LayoutParams(-1, -2);
                dailyTitleParams.topMargin = page.dp(14.0f);
                dailyTitleParams.bottomMargin = page.dp(7.0f);
                container.addView(dailyTitle, dailyTitleParams);
                // With no daily entries the table header is not built at all, only the message.
                final JSONArray daily = HubPanels.arrayOrEmpty("daily", page.pendingData);
                if (daily.length() == 0) {
                    container.addView(page.createText(page.localize("\u0644\u0645 \u062a\u064f\u0633\u062c\u0644 \u0645\u0634\u0627\u0647\u062f\u0627\u062a \u0641\u064a \u0647\u0630\u0647 \u0627\u0644\u0641\u062a\u0631\u0629", "No impressions recorded in this period", "Aucune impression sur cette p\u00e9riode"), 12, page.mutedColor));
                }
                else {
                    // Header and data rows use width 0 with weight 1.0, so the three columns share
                    // the row equally and stay aligned.
                    final ViewGroup header = page.createRow();
                    final String[] headers = { page.localize("\u0627\u0644\u064a\u0648\u0645", "Day", "Jour"), page.localize("\u0639\u0631\u0648\u0636 \u0641\u0631\u064a\u062f\u0629", "Unique impressions", "Impressions uniques"), page.localize("\u0646\u0642\u0631\u0627\u062a \u0641\u0631\u064a\u062f\u0629", "Unique clicks", "Clics uniques") };
                    for (int i = 0; i < 3; ++i) {
                        header.addView(page.createText(headers[i], 11, page.mutedColor), new LinearLayout.LayoutParams(0, -2, 1.0f));
                    }
                    container.addView(header);
                    for (int i = 0; i < daily.length(); ++i) {
                        final JSONObject entry = daily.optJSONObject(i);
                        if (entry != null) {
                            final ViewGroup entryRow = page.createRow();
                            // Values are read as strings, so numbers are shown as the server sent
                            // them and missing keys show as empty cells.
                            final String[] cells = { entry.optString("day"), entry.optString("impressions"), entry.optString("clicks") };
                            for (int j = 0; j < 3; ++j) {
                                final TextView cell = page.createText(cells[j], 12, page.textColor);
                                cell.setPadding(0, page.dp(8.0f), 0, page.dp(8.0f));
                                entryRow.addView(cell, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            }
                            container.addView(entryRow);
                            // A 1 dp divider in the border color follows every valid row,
                            // including the last one.
                            final View divider = new View((MainActivity) page.host.target);
                            divider.setBackgroundColor(page.borderColor);
                            container.addView(divider, new LinearLayout.LayoutParams(-1, page.dp(1.0f)));
                        }
                    }
                }
                // Two panes are added to the container, and the tab buttons switch between them.
                final LinearLayout campaignsPane = page.createColumn();
                final LinearLayout paymentsPane = page.createColumn();
                final WrapLayout tabs = new WrapLayout(page);
                // Both toggle tasks receive the same two panes and differ only in their index, 0
                // for campaigns and 1 for payments.
                final Button campaignsButton = page.createButton(new ViewToggleTask(campaignsPane, paymentsPane, 0), page.localize("\u0627\u0644\u062d\u0645\u0644\u0627\u062a", "Campaigns", "Campagnes"), false);
                final Button paymentsButton = page.createButton(new ViewToggleTask(campaignsPane, paymentsPane, 1), page.localize("\u0627\u0644\u0645\u062f\u0641\u0648\u0639\u0627\u062a", "Payments", "Paiements"), false);
                tabs.addView(campaignsButton, new ViewGroup.LayoutParams(-2, page.dp(42.0f)));
                tabs.addView(paymentsButton, new ViewGroup.LayoutParams(-2, page.dp(42.0f)));
                final LinearLayout.LayoutParams tabsParams = new LinearLayout.LayoutParams(-1, -2);
                tabsParams.topMargin = page.dp(12.0f);
                tabsParams.bottomMargin = page.dp(12.0f);
                container.addView(tabs, tabsParams);
                container.addView(campaignsPane);
                container.addView(paymentsPane);
                // Visibility 8 is View.GONE, so only the campaigns pane shows and takes space when
                // the screen first appears.
                paymentsPane.setVisibility(View.GONE);
                paymentsPane.setBackground(page.roundedBackground(page.surfaceColor, 12));
                paymentsPane.setPadding(page.dp(18.0f), page.dp(18.0f), page.dp(18.0f), page.dp(18.0f));
                // The payments pane holds only fixed text: a title in a fixed color, an
                // explanation and the four payment types below.
                final TextView paymentsTitle = page.createText(page.localize("\u062a\u062d\u0635\u064a\u0644 \u0627\u0644\u0623\u0645\u0648\u0627\u0644 \u063a\u064a\u0631 \u0645\u0641\u0639\u0651\u0644", "Payment collection is not enabled", "Encaissement non activ\u00e9"), 16, -5674474);
                paymentsTitle.setTypeface(typeface, Typeface.BOLD);
                paymentsPane.addView(paymentsTitle);
                paymentsPane.addView(page.createText(page.localize("\u064a\u062a\u0637\u0644\u0628 \u0627\u0644\u062a\u0641\u0639\u064a\u0644 \u062d\u0633\u0627\u0628\u064b\u0627 \u0641\u0639\u0644\u064a\u064b\u0627 \u0644\u062f\u0649 \u0645\u0632\u0648\u062f \u062f\u0641\u0639 \u0648\u0631\u0628\u0637\u064b\u0627 \u0648\u0627\u062e\u062a\u0628\u0627\u0631\u064b\u0627 \u0644\u0644\u062f\u0641\u0639. \u0644\u0627 \u062a\u064f\u062e\u0635\u0645 \u0623\u064a \u0645\u0628\u0627\u0644\u063a \u062d\u0627\u0644\u064a\u064b\u0627.", "Activation requires a connected, tested payment provider account. No money is currently charged.", "Un compte de paiement connect\u00e9 et test\u00e9 est n\u00e9cessaire. Aucun montant n\u2019est pr\u00e9lev\u00e9 actuellement."), 12, page.mutedColor));
                // The four types are shown as plain lines with no actions attached.
                final String[] paymentTypes = { page.localize("\u0634\u0631\u0627\u0621 \u0645\u0646\u062a\u062c\u0627\u062a \u0627\u0644\u0633\u0648\u0642", "Marketplace purchases", "Achats Marketplace"), page.localize("\u0627\u0644\u0627\u0634\u062a\u0631\u0627\u0643\u0627\u062a \u0648\u0627\u0644\u0645\u0632\u0627\u064a\u0627 \u0627\u0644\u0645\u062f\u0641\u0648\u0639\u0629", "Subscriptions and paid benefits", "Abonnements et avantages"), page.localize("\u062f\u0639\u0645 \u0635\u0646\u0627\u0639 \u0627\u0644\u0645\u062d\u062a\u0648\u0649", "Creator support", "Soutien aux cr\u00e9ateurs"), page.localize("\u0634\u0631\u0627\u0621 \u0627\u0644\u0625\u0639\u0644\u0627\u0646\u0627\u062a", "Advertising purchases", "Achat de publicit\u00e9") };
                for (int i = 0; i < 4; ++i) {
                    paymentsPane.addView(page.createText(paymentTypes[i], 12, page.textColor));
                }
                campaignsPane.addView(page.createText(page.localize("\u0623\u0646\u0634\u0626 \u0625\u0639\u0644\u0627\u0646\u064b\u0627 \u0644\u0644\u0639\u0645\u0648\u062f \u0627\u0644\u062c\u0627\u0646\u0628\u064a\u060c \u0648\u062d\u062f\u062f \u0645\u0648\u0639\u062f \u0639\u0631\u0636\u0647. \u0627\u0644\u0625\u0639\u0644\u0627\u0646\u0627\u062a \u0627\u0644\u0645\u0624\u0631\u0634\u0641\u0629 \u0642\u0627\u0628\u0644\u0629 \u0644\u0644\u0627\u0633\u062a\u0639\u0627\u062f\u0629.", "Create an advert and schedule it. Archived adverts can be restored.", "Cr\u00e9ez une annonce et planifiez-la. Les annonces archiv\u00e9es peuvent \u00eatre restaur\u00e9es."), 12, page.mutedColor));
                // The empty initial text means the first refresh runs with no search filter.
                final TextView searchField = page.addLabeledField(campaignsPane, page.localize("\u0628\u062d\u062b \u0641\u064a \u0627\u0644\u062d\u0645\u0644\u0627\u062a", "Search campaigns", "Rechercher une campagne"), "", false, 120);
                final String[] statuses = { page.localize("\u0643\u0644 \u0627\u0644\u062d\u0627\u0644\u0627\u062a", "All statuses", "Tous les statuts"), page.localize("\u0646\u0634\u0637", "Active", "Active"), page.localize("\u0645\u062c\u062f\u0648\u0644", "Scheduled", "Planifi\u00e9e"), page.localize("\u0645\u062a\u0648\u0642\u0641", "Paused", "En pause"), page.localize("\u0645\u0646\u062a\u0647\u064a", "Expired", "Termin\u00e9e"), page.localize("\u0645\u0624\u0631\u0634\u0641", "Archived", "Archiv\u00e9e") };
                final AdapterView statusSpinner = page.addSpinner(campaignsPane, page.localize("\u0627\u0644\u062d\u0627\u0644\u0629", "Status", "Statut"), statuses, statuses[0]);
                final LinearLayout campaignList = page.createColumn();
                campaignsPane.addView(campaignList);
                // Re-runs the campaign list whenever the search text or status filter changes.
                final UiTask2 refresh = new UiTask2(page, campaignList, searchField, statusSpinner, 9);
                // Text edits and status changes call the same refresh task, so both filters are
                // always applied together from the live field and spinner.
                searchField.addTextChangedListener(new TextChangeWatcher2(refresh, 1));
                statusSpinner.setOnItemSelectedListener(new SpinnerItemListener(1, refresh));
                page.addButton(campaignsPane, page.localize("\u0625\u0646\u0634\u0627\u0621 \u0625\u0639\u0644\u0627\u0646", "Create advert", "Cr\u00e9er une annonce"), new SocialPanelTask(page, 0), true);
                // Run once directly so the campaign list is filled before any filter changes,
                // since the listeners fire only on later edits or selections.
                refresh.run();
                break;
            }
        }
    }
}
