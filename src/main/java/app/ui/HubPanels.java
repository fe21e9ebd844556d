/*
 * The social hub panel: friend lists and birthdays ("socialExtras"), the advert dashboard
 * ("advertAnalytics") and the two mini games ("games"), each drawn by loadSection into a container
 * the caller supplies. Loaded replies are kept on the panel (friendsData, pendingData) for the
 * editors and the CSV export. loadSection and openGame bump generation, and every reply, save and
 * running game checks its captured generation and user through isCurrent, so work started for an
 * older section is dropped. The widget factories (createText, createButton, addCard, addSpinner,
 * …) take the activity's theme colours and text as the activity sets them when the panel is made.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draverio.app.MainActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HubPanels {
    /**
     * The order in which the computer tries squares: centre, corners, then edges.
     */
    public static final int[] moveOrder = {4, 0, 2, 6, 8, 1, 3, 5, 7};

    public final WeTalkHelper host;
    public final MainActivity activity;
    public final Typeface typeface;
    public final int textColor, mutedColor, accentColor, borderColor, surfaceColor;
    /**
     * The layout the current section or game is drawn into.
     */
    public LinearLayout container;
    public int generation;
    /**
     * Set while a saveWithStatus request runs; a second save is dropped, not queued.
     */
    public boolean saving;
    /**
     * Set by a caller that draws its own heading above the section, so the section skips its
     * title.
     */
    public boolean headerShown;
    public JSONObject friendsData;
    public JSONObject pendingData;
    public LinearLayout listEditor;
    /**
     * The CSV text of the last campaign export, kept until the document picker returns.
     */
    public String selectedGame = "";
    /**
     * Period of the advert dashboard in days: 7, 30 or 90.
     */
    public int analyticsDays = 30;

    public HubPanels(WeTalkHelper host) {
        this.host = host;
        activity = (MainActivity) host.target;
        typeface = FontLoader.load(400, activity, "inter");
        textColor = activity.textColor;
        mutedColor = activity.mutedColor;
        accentColor = activity.accentColor;
        borderColor = activity.borderColor;
        surfaceColor = activity.surfaceColor;
    }

    /** Builds a JSONObject from alternating keys and values, as the notifications panel does. */
    public static JSONObject jsonOf(Object... values) {
        return NotificationsPanel.jsonOf(values);
    }

    /**
     * The array under key, or an empty array when the object is null or the key holds no array.
     */
    public static JSONArray arrayOrEmpty(String key, JSONObject object) {
        JSONArray array = object == null ? null : object.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /**
     * Appends one CSV line: every cell quoted, inner quotes doubled, the line ended with CRLF.
     */
    public static void writeCsvRow(StringBuilder builder, String[] cells) {
        for (int i = 0; i < cells.length; i++) {
            if (i > 0) builder.append(',');
            builder.append('"').append(cells[i].replace("\"", "\"\"")).append('"');
        }
        builder.append("\r\n");
    }

    /**
     * "X" or "O" for a completed line, "draw" for a full board without one, otherwise null.
     */
    public static String findWinner(String[] marks) {
        int[][] lines = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};
        for (int[] line : lines) {
            String mark = marks[line[0]];
            if (mark != null && mark.equals(marks[line[1]]) && mark.equals(marks[line[2]])) return mark;
        }
        for (String mark : marks) {
            if (mark == null) return null;
        }
        return "draw";
    }

    /**
     * Scores the board for the computer (O) with alpha-beta pruning: a win scores 10 less the
     * depth, a loss the depth less 10 and a draw 0, so quicker wins and slower losses are
     * preferred.
     */
    public static int minimax(String[] marks, boolean computerTurn, int depth, int alpha, int beta) {
        String winner = findWinner(marks);
        if ("O".equals(winner)) return 10 - depth;
        if ("X".equals(winner)) return depth - 10;
        if (winner != null) return 0;
        int best = computerTurn ? -100 : 100;
        for (int cell : moveOrder) {
            if (marks[cell] != null) continue;
            marks[cell] = computerTurn ? "O" : "X";
            int score = minimax(marks, !computerTurn, depth + 1, alpha, beta);
            marks[cell] = null;
            if (computerTurn) {
                best = Math.max(best, score);
                alpha = Math.max(alpha, score);
            } else {
                best = Math.min(best, score);
                beta = Math.min(beta, score);
            }
            if (beta <= alpha) break;
        }
        return best;
    }

    /**
     * A vertical block centred in its parent and never wider than maxWidthDp.
     */
    public static ViewGroup createSection(HubPanels panels, int maxWidthDp) {
        final int maxWidth = panels.dp(maxWidthDp);
        LinearLayout section = new LinearLayout(panels.activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                if (MeasureSpec.getSize(widthSpec) > maxWidth || MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED) {
                    widthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthSpec, heightSpec);
            }
        };
        section.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = panels.dp(12);
        section.setLayoutParams(params);
        return section;
    }

    /**
     * A square game button whose text is the symbol shown on it.
     */
    public static MinSizeButton createTextAction(HubPanels panels, String text, Runnable action, int sp) {
        MinSizeButton button = new MinSizeButton(panels, panels.activity);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextSize(sp);
        button.setTypeface(panels.typeface, Typeface.BOLD);
        button.setPadding(0, 0, 0, 0);
        button.setStateListAnimator(null);
        GradientDrawable background = panels.roundedBackground(panels.surfaceColor, 14);
        background.setStroke(panels.dp(1), panels.borderColor);
        button.setBackground(background);
        button.setOnClickListener(new RunnableClickListener2(action, 13));
        return button;
    }

    public final void loadSection(LinearLayout target, String section) {
        container = target;
        generation++;
        saving = false;
        target.removeAllViews();
        if (section.equals("games")) {
            if (!headerShown) addTitle(target, localize("الألعاب", "Games", "Jeux"));
            target.addView(createText(localize("العب جولة ضد الكمبيوتر أو اختبر ذاكرتك.", "Play a round against the computer or test your memory.", "Jouez une manche contre l’ordinateur ou testez votre mémoire."), 12, mutedColor));
            WrapLayout games = new WrapLayout(this);
            String[] gameIds = {"xo", "memory"};
            String[] gameNames = {"XO", localize("لعبة الذاكرة", "Memory game", "Jeu de mémoire")};
            for (int i = 0; i < gameIds.length; i++) {
                // The click listener replaces the one createButton installs, which has no action.
                Button game = createButton(null, gameNames[i], true);
                game.setOnClickListener(new ViewClickAction(this, gameIds[i], 6));
                games.addView(game, new ViewGroup.LayoutParams(-2, dp(42)));
            }
            LinearLayout.LayoutParams gamesParams = new LinearLayout.LayoutParams(-1, -2);
            gamesParams.topMargin = dp(12);
            target.addView(games, gamesParams);
            return;
        }
        LinearLayout content = target;
        String path;
        int mode;
        if (section.equals("advertAnalytics")) {
            if (!headerShown) addTitle(target, localize("الإعلانات والإحصاءات", "Adverts and analytics", "Annonces et statistiques"));
            LinearLayout tools = createRow();
            int[] periods = {7, 30, 90};
            String[] labels = new String[periods.length];
            String selected = "";
            for (int i = 0; i < periods.length; i++) {
                labels[i] = localize("آخر " + periods[i] + " يومًا", "Last " + periods[i] + " days", periods[i] + " derniers jours");
                if (periods[i] == analyticsDays) selected = labels[i];
            }
            LinearLayout periodColumn = createColumn();
            Spinner period = addSpinner(periodColumn, localize("الفترة", "Period", "Période"), labels, selected);
            // Set after the initial selection, whose callback then finds the same period and does
            // not reload.
            period.setOnItemSelectedListener(new SpinnerItemListener(0, this));
            tools.addView(periodColumn, new LinearLayout.LayoutParams(0, -2, 1f));
            Button export = createButton(new SocialPanelTask(this, 8), localize("تصدير CSV", "Export CSV", "Exporter en CSV"), false);
            LinearLayout.LayoutParams exportParams = new LinearLayout.LayoutParams(-2, dp(40));
            exportParams.setMarginStart(dp(10));
            exportParams.gravity = Gravity.BOTTOM;
            tools.addView(export, exportParams);
            target.addView(tools, new LinearLayout.LayoutParams(-1, -2));
            // The reply replaces only this column, so the tools above it stay.
            content = createColumn();
            target.addView(content, new LinearLayout.LayoutParams(-1, -2));
            path = "/api/community?op=advertAnalytics&days=" + analyticsDays;
            mode = 1;
        } else {
            path = "/api/community?op=socialExtras";
            mode = 0;
        }
        content.addView(createText(localize("جارٍ التحميل…", "Loading…", "Chargement…"), 12, mutedColor));
        host.dispatchEvent(path, null, new ScopedCallback(this, generation, activity.currentUserId, new SocialPageCallback(this, content, mode), 3));
    }

    /**
     * Replaces the section with the chosen game: "memory" gives the memory game, anything else
     * noughts and crosses. The generation bump stops the moves still pending for the old board.
     */
    public final void openGame(String game) {
        generation++;
        container.removeAllViews();
        if (game.equals("memory")) {
            new MemoryGame(this);
        } else {
            new TicTacToeBoard(this);
        }
        addButton(container, localize("كل الألعاب", "All games", "Tous les jeux"), new SocialPanelTask(this, 5), false);
    }

    /**
     * The campaign editor (an empty object = a new campaign). AdvertSaveTask checks and saves the
     * form; the image is picked and uploaded through ImageLoadTask, which hands the URL back in
     * images[0] while the dialog in dialogs[0] is still showing.
     */
    public final void showAdvertEditor(JSONObject advert) {
        LinearLayout form = createColumn();
        form.setPadding(dp(16), dp(8), dp(16), dp(8));
        EditText title = addLabeledField(form, localize("العنوان", "Title", "Titre"), advert.optString("title"), false, 120);
        EditText body = addLabeledField(form, localize("النص", "Text", "Texte"), advert.optString("body"), true, 500);
        EditText url = addLabeledField(form, localize("الرابط", "Link", "Lien"), advert.optString("url"), false, 500);
        EditText label = addLabeledField(form, localize("نص الزر", "Button label", "Libellé du bouton"), advert.optString("label"), false, 40);
        EditText advertiser = addLabeledField(form, localize("المعلن", "Advertiser", "Annonceur"), advert.optString("advertiser"), false, 120);
        EditText budget = addLabeledField(form, localize("الميزانية المخططة", "Planned budget", "Budget prévu"),
                advert.has("budget_minor") ? BigDecimal.valueOf(advert.optLong("budget_minor"), 2).toPlainString() : "", false, 11);
        String[] currencies = {"MAD", "EUR", "USD"};
        Spinner currency = addSpinner(form, localize("العملة", "Currency", "Devise"), currencies, advert.optString("currency", "MAD"));
        String[] goals = {"traffic", "awareness"};
        Spinner goal = addSpinner(form, localize("الهدف", "Goal", "Objectif"),
                new String[]{localize("الزيارات", "Traffic", "Trafic"), localize("الانتشار", "Awareness", "Notoriété")},
                null);
        goal.setSelection(Math.max(0, Arrays.asList(goals).indexOf(advert.optString("goal"))));
        EditText priority = addLabeledField(form, localize("الأولوية (0–100)", "Priority (0–100)", "Priorité (0–100)"), String.valueOf(advert.optInt("priority", 50)), false, 3);
        SimpleDateFormat display = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        EditText starts = addLabeledField(form, localize("البداية", "Starts", "Début"), advert.optLong("starts") > 0 ? display.format(new java.util.Date(advert.optLong("starts"))) : "", false, 16);
        EditText ends = addLabeledField(form, localize("النهاية", "Ends", "Fin"), advert.optLong("ends") > 0 ? display.format(new java.util.Date(advert.optLong("ends"))) : "", false, 16);
        CheckBox active = new CheckBox(activity);
        active.setText(localize("نشطة", "Active", "Active"));
        active.setChecked(advert.optBoolean("active", true));
        form.addView(active);
        String[] images = {advert.optString("image")};
        ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        preview.setVisibility(images[0].isEmpty() ? View.GONE : View.VISIBLE);
        if (!images[0].isEmpty()) host.loadImage(preview, images[0]);
        form.addView(preview, new LinearLayout.LayoutParams(-1, -2));
        TextView imageStatus = createText("", 11, mutedColor);
        form.addView(imageStatus);
        AlertDialog[] dialogs = new AlertDialog[1];
        LinearLayout imageButtons = createRow();
        imageButtons.addView(createButton(new ImageLoadTask(generation, this, preview, imageStatus, activity.currentUserId, dialogs, images), localize("اختيار صورة", "Choose image", "Choisir une image"), false));
        imageButtons.addView(createButton(new UiTask2(this, imageStatus, images, preview, 10), localize("إزالة الصورة", "Remove image", "Retirer l’image"), false));
        form.addView(imageButtons);
        TextView status = createText("", 11, mutedColor);
        form.addView(status);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(form);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(advert.optString("id").isEmpty() ? localize("حملة جديدة", "New campaign", "Nouvelle campagne") : localize("تعديل الحملة", "Edit campaign", "Modifier la campagne"))
                .setView(scroll)
                .setNegativeButton(localize("إلغاء", "Cancel", "Annuler"), null)
                .setPositiveButton(localize("حفظ", "Save", "Enregistrer"), null).create();
        dialogs[0] = dialog;
        dialog.show();
        activity.applyTheme(dialog.getWindow().getDecorView());
        // Set after show, so a refused save leaves the dialog open with its message in status.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new RunnableClickListener2(new AdvertSaveTask(this, status, url, title, budget, priority, starts, ends, advert,
                body, label, images, advertiser, currency, goals, goal, active, dialog), 12));
    }

    /**
     * Opens the list editor in listEditor: the list name and one box per friend, checked for the
     * list's current members. The close-friends list may be saved without a name.
     */
    public final void showListEditor(JSONObject list) {
        listEditor.removeAllViews();
        boolean close = list.optBoolean("close");
        LinearLayout card = addCard(listEditor);
        addTitle(card, close ? localize("الأصدقاء المقربون", "Close friends", "Amis proches")
                : list.optString("id").isEmpty() ? localize("قائمة جديدة", "New list", "Nouvelle liste")
                : localize("تعديل القائمة", "Edit list", "Modifier la liste"));
        EditText nameInput = addLabeledField(card, localize("اسم القائمة", "List name", "Nom de la liste"), list.optString("name"), false, 80);
        HashSet<String> members = new HashSet<>();
        JSONArray memberIds = arrayOrEmpty("members", list);
        for (int i = 0; i < memberIds.length(); i++) members.add(memberIds.optString(i));
        LinkedHashMap<String, CheckBox> memberChecks = new LinkedHashMap<>();
        JSONArray friends = arrayOrEmpty("friends", friendsData);
        if (friends.length() == 0) {
            card.addView(createText(localize("لا يوجد أصدقاء لإضافتهم", "No friends to add", "Aucun ami à ajouter"), 11, mutedColor));
        }
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            if (friend == null) continue;
            String id = friend.optString("id");
            LinearLayout row = createRow();
            CustomCheckBox box = new CustomCheckBox(this, activity, 2);
            box.setButtonDrawable(null);
            box.setContentDescription(friend.optString("name"));
            box.setChecked(members.contains(id));
            row.addView(box, new LinearLayout.LayoutParams(dp(26), dp(32)));
            TextView name = createText(friend.optString("name"), 12, textColor);
            // The whole row toggles the box.
            row.setOnClickListener(new SwitchClickListener(4, box));
            row.addView(name, new LinearLayout.LayoutParams(0, -2, 1f));
            card.addView(row);
            memberChecks.put(id, box);
        }
        TextView status = createText("", 11, mutedColor);
        card.addView(status);
        LinearLayout buttons = createRow();
        buttons.addView(createButton(new SaveListTask(this, close, nameInput, status, memberChecks, list), localize("حفظ", "Save", "Enregistrer"), true));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(-2, -2);
        cancelParams.setMarginStart(dp(8));
        buttons.addView(createButton(new SocialPanelTask(this, 3), localize("إلغاء", "Cancel", "Annuler"), false), cancelParams);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(-1, -2);
        buttonsParams.topMargin = dp(10);
        card.addView(buttons, buttonsParams);
    }

    /**
     * Sends one save and reports on statusView; onSuccess runs only when the reply arrives while
     * the panel is still on the same generation and user.
     */
    public final void saveWithStatus(String path, JSONObject body, TextView statusView, Runnable onSuccess) {
        if (saving) return;
        saving = true;
        statusView.setText(localize("جارٍ الحفظ…", "Saving…", "Enregistrement…"));
        host.dispatchEvent(path, body, new SaveResultCallback(this, generation, activity.currentUserId, statusView, onSuccess));
    }

    public final void showError(LinearLayout target, Exception error, Runnable retry) {
        target.removeAllViews();
        target.addView(createText(error.getMessage() == null
                ? localize("تعذر التحميل", "Could not load", "Chargement impossible") : error.getMessage(), 12, mutedColor));
        addButton(target, localize("إعادة المحاولة", "Retry", "Réessayer"), retry, false);
    }

    public final boolean isCurrent(int requestGeneration, String user) {
        return requestGeneration == generation && user.equals(activity.currentUserId) && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Reads a date typed as 2025-01-31 or 2025-01-31 14:30 in local time; an empty field gives 0.
     */
    public final long parseDisplayDate(String text) {
        String value = text.trim();
        if (value.isEmpty()) return 0;
        String pattern = value.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        try {
            return format.parse(value).getTime();
        } catch (ParseException error) {
            throw new IllegalArgumentException(localize("اكتب التاريخ مثل 2025-01-31 14:30", "Write the date like 2025-01-31 14:30", "Écrivez la date comme 2025-01-31 14:30"));
        }
    }

    public final TextView createText(String text, int sp, int color) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(typeface);
        view.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        view.setGravity(Gravity.START);
        return view;
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    public final LinearLayout createColumn() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    /**
     * Primary buttons are filled with the accent colour; the others are outlined chips in the
     * accent text colour.
     */
    public final Button createButton(Runnable action, String text, boolean primary) {
        Button button = new Button(activity);
        button.setAllCaps(false);
        button.setText(text);
        button.setTextSize(12);
        button.setTypeface(typeface, Typeface.BOLD);
        button.setTextColor(primary ? 0xFFFFFFFF : accentColor);
        GradientDrawable background = roundedBackground(primary ? accentColor : surfaceColor, 10);
        if (!primary) background.setStroke(dp(1), borderColor);
        button.setBackground(background);
        button.setBackgroundTintList((ColorStateList) null);
        button.setStateListAnimator(null);
        button.setPadding(dp(14), dp(6), dp(14), dp(6));
        button.setMinHeight(dp(38));
        button.setMinimumHeight(dp(38));
        button.setOnClickListener(new RunnableClickListener2(action, 12));
        return button;
    }

    public final void addButton(LinearLayout parent, String text, Runnable action, boolean primary) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = dp(8);
        parent.addView(createButton(action, text, primary), params);
    }

    public final LinearLayout addCard(LinearLayout parent) {
        LinearLayout card = createColumn();
        GradientDrawable background = roundedBackground(activity.cardColor, 16);
        background.setStroke(dp(1), borderColor);
        card.setBackground(background);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = dp(12);
        parent.addView(card, params);
        return card;
    }

    public final void addTitle(LinearLayout parent, String text) {
        TextView title = createText(text, 18, textColor);
        title.setTypeface(typeface, Typeface.BOLD);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = dp(8);
        parent.addView(title, params);
    }

    /**
     * One figure with its label, sharing the row equally with the other cards.
     */
    public final void addStatCard(LinearLayout row, String value, String label) {
        LinearLayout card = createColumn();
        GradientDrawable background = roundedBackground(surfaceColor, 12);
        background.setStroke(dp(1), borderColor);
        card.setBackground(background);
        card.setPadding(dp(12), dp(10), dp(12), dp(10));
        TextView figure = createText(value, 20, textColor);
        figure.setTypeface(typeface, Typeface.BOLD);
        card.addView(figure);
        card.addView(createText(label, 11, mutedColor));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1f);
        if (row.getChildCount() > 0) params.setMarginStart(dp(10));
        row.addView(card, params);
    }

    public final EditText addLabeledField(LinearLayout parent, String label, String value, boolean multiline, int maxLength) {
        parent.addView(createText(label, 11, mutedColor));
        EditText field = new EditText(activity);
        field.setText(value);
        field.setTextSize(13);
        field.setTextColor(textColor);
        field.setTypeface(typeface);
        field.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (multiline) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            field.setMinLines(3);
            field.setGravity(Gravity.TOP | Gravity.START);
        } else {
            field.setSingleLine();
        }
        GradientDrawable background = roundedBackground(surfaceColor, 10);
        background.setStroke(dp(1), borderColor);
        field.setBackground(background);
        field.setPadding(dp(12), dp(8), dp(12), dp(8));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(4);
        params.bottomMargin = dp(10);
        parent.addView(field, params);
        return field;
    }

    /**
     * A labelled spinner showing options, starting on selected (the first option when selected is
     * not among them).
     */
    public final Spinner addSpinner(LinearLayout parent, String label, String[] options, String selected) {
        parent.addView(createText(label, 11, mutedColor));
        Spinner spinner = new Spinner(activity);
        spinner.setAdapter(new SwitchableSpinnerAdapter(this, activity, options, 1));
        spinner.setSelection(Math.max(0, Arrays.asList(options).indexOf(selected)));
        GradientDrawable background = roundedBackground(surfaceColor, 10);
        background.setStroke(dp(1), borderColor);
        spinner.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(40));
        params.topMargin = dp(4);
        params.bottomMargin = dp(10);
        parent.addView(spinner, params);
        return spinner;
    }

    public final GradientDrawable roundedBackground(int color, int radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(radiusDp));
        return shape;
    }

    public final int dp(float value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public final String localize(String arabic, String english, String french) {
        if (activity.languageCode.equals("fr")) return french;
        if (activity.languageCode.equals("en")) return english;
        return arabic;
    }
}
