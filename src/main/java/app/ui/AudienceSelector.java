/*
 * Builds a vertical panel for a post's audience, tagged friends, AI disclosure, story font and GIF
 * choices, seeded from a post JSON object and written back into one by writeAudience. The
 * constructor copies saved values into mutable fields, adds the rows in order, then calls
 * refreshLabels and loadExtras. refreshLabels rederives labels, visibility and lazily built friend
 * pickers from those fields, and the pickers edit the three id sets in place. Each loadExtras call
 * stamps its request with a fresh requestId, so isRequestCurrent can reject stale responses;
 * dismissDialogs invalidates them all.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.text.TextUtil;

/**
 * Content options editor: audience, mentions, AI disclosure, story font and GIF choices.
 */
public final class AudienceSelector extends LinearLayout {
        public static final int DEFAULT_INDEX = 0;
        /**
         * Order matters: an entry's position is its audience spinner position and matches
         * modeLabels in the constructor, with "standard" at index 0 as the only entry page posts
         * get.
         */
        public final String[] audienceModes = {"standard", "custom", "friends_except", "close_friends", "list"};
        /**
         * Positions match fontLabels in the constructor, so the saved font's index is also its
         * font spinner position.
         */
        public final String[] storyFonts = {"default", "sans", "serif", "bold", "mono"};
        public final ActivityHost host;
        public final String accountId;
        public final boolean isPage;
        public final boolean storyMode;
        /**
         * A non-null value is the only thing that adds the GIF button and container.
         */
        public final Consumer onChange;
        /**
         * Insertion-ordered id sets. writeAudience writes them back in this order and checks them
         * against friendIds().
         */
        public final LinkedHashSet<String> includedFriends = new LinkedHashSet<>();
        public final LinkedHashSet<String> excludedFriends = new LinkedHashSet<>();
        public final LinkedHashSet<String> mentionedFriends = new LinkedHashSet<>();
        /**
         * Start empty. friendIds() and findFriendList() read friends and friendLists, so audience
         * checks can only pass once they are filled and friendsLoaded is set.
         */
        public JSONArray friends = new JSONArray();
        public JSONArray friendLists = new JSONArray();
        public JSONArray gifs = new JSONArray();
        public String audienceMode = "standard";
        /**
         * Id of the chosen list for the "list" mode. It is matched against friendLists ids in
         * refreshLabels and findFriendList.
         */
        public String audienceListId = "";
        public String storyFont = "default";
        /**
         * When false, writeAudience skips the audience checks and writes no audience keys. The
         * same goes for mentionsEnabled and the mention keys.
         */
        public boolean audienceEnabled;
        public boolean mentionsEnabled;
        /**
         * Generation counter: loadExtras and dismissDialogs both increment it, so any request
         * stamped with an older value stops being current.
         */
        public int requestId;
        public boolean dismissed;
        /**
         * Gates the friend-dependent buttons and lazy pickers in refreshLabels, and makes
         * writeAudience refuse a non-standard audience or mentions until it is true.
         */
        public boolean friendsLoaded;
        /**
         * While true, the GIF button is disabled and writeAudience refuses to finish.
         */
        public boolean gifLoading;
        /**
         * Expansion flags for the tag and GIF sections. refreshLabels turns them into arrow glyphs
         * and container visibility.
         */
        public boolean tagsExpanded;
        public boolean gifsExpanded;
        public final Spinner audienceSpinner;
        public final Button viewersButton;
        public final LinearLayout includeContainer;
        public final Button excludeButton;
        public final LinearLayout excludeContainer;
        public final Button listButton;
        public final Button mentionButton;
        public final LinearLayout mentionContainer;
        public final CustomCheckBox aiToggle;
        public final LinearLayout aiRow;
        public Spinner fontSpinner;
        public Button gifButton;
        public LinearLayout gifContainer;
        public final TextView loadStatus;
        public final TextView statusText;
        public final Typeface typeface;
        public final int surfaceColor;
        public final int controlColor;
        public final int textColor;
        public final int hintColor;
        public ChatActionConsumer picker;
        /**
         * Every dialog in this list is dismissed, and the list cleared, by dismissDialogs.
         */
        public final ArrayList<Dialog> dialogs = new ArrayList<>();

        /**
         * The post is only read here. Saved values become the initial state, and nothing is
         * written back until writeAudience.
         */
        public AudienceSelector(ActivityHost host, JSONObject post, boolean isPage, boolean storyMode, ChatActionConsumer onChange) {
            super(host.getActivity());
            this.host = host;
            accountId = host.getAccountId();
            this.isPage = isPage;
            this.storyMode = storyMode;
            this.onChange = onChange;
            setOrientation(VERTICAL);
            // Arabic is laid out right to left.
            setLayoutDirection(host.getDisplayName().equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            setPadding(dp(9), dp(9), dp(9), dp(9));
            Typeface loadedTypeface;
            // If the bundled font asset cannot be loaded, the platform default typeface is used,
            // so construction never fails on the font.
            try {
                loadedTypeface = Typeface.createFromAsset(host.getActivity().getAssets(), "Cairo-VF.ttf");
            } catch (Exception error) {
                loadedTypeface = Typeface.DEFAULT;
            }
            typeface = loadedTypeface;
            // host.isReady() picks one of two fixed palettes. The same test picks the stroke
            // colours used for borders elsewhere.
            surfaceColor = host.isReady() ? 0xff172c2d : 0xffffffff;
            controlColor = host.isReady() ? 0xff203e3d : 0xffe6f2ef;
            textColor = host.isReady() ? 0xffeef5f1 : 0xff202b3c;
            hintColor = host.isReady() ? 0xffa8b7b3 : 0xff89919f;
            // Page posts ignore any saved custom audience and stay on "standard".
            JSONObject customAudience = post.optJSONObject("customAudience");
            if (customAudience != null && !isPage) {
                // Only mode "except" maps to friends_except; any other value, including a missing
                // one, is treated as custom.
                audienceMode = customAudience.optString("mode").equals("except") ? "friends_except" : "custom";
                addIds(customAudience.optJSONArray("include"), includedFriends);
                addIds(customAudience.optJSONArray("exclude"), excludedFriends);
            }
            JSONArray mentions = post.optJSONArray("mentions");
            if (mentions != null) {
                for (int index = 0; index < mentions.length(); index++) {
                    JSONObject mention = mentions.optJSONObject(index);
                    // Mentions may be stored as objects with an "id" or as bare strings. Empty ids
                    // are dropped, and duplicates collapse in the set.
                    String id = mention == null ? mentions.optString(index) : mention.optString("id");
                    if (!id.isEmpty()) mentionedFriends.add(id);
                }
            }
            // A recognised audienceMode overrides the customAudience block: both id sets are
            // cleared and refilled from audienceInclude and audienceExclude. A missing or unknown
            // mode keeps the earlier values.
            if (!isPage && Arrays.asList(audienceModes).contains(post.optString("audienceMode"))) {
                audienceMode = post.optString("audienceMode");
                includedFriends.clear();
                excludedFriends.clear();
                addIds(post.optJSONArray("audienceInclude"), includedFriends);
                addIds(post.optJSONArray("audienceExclude"), excludedFriends);
                audienceListId = post.optString("audienceListId");
            }
            // An unknown saved font leaves storyFont at "default", so indexOf below never returns
            // -1 for the font spinner.
            String savedStoryFont = post.optString("storyFont", "default");
            if (Arrays.asList(storyFonts).contains(savedStoryFont)) storyFont = savedStoryFont;
            GradientDrawable background = roundedBackground(surfaceColor, 12);
            background.setStroke(dp(1), host.isReady() ? 0xff31504c : 0xffe8eeea); setBackground(background);
            TextView title = makeTextView(localize("\u062e\u064a\u0627\u0631\u0627\u062a \u0627\u0644\u0645\u062d\u062a\u0648\u0649", "Content options", "Options du contenu"), 11, hintColor);
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); titleParams.bottomMargin = dp(10); addView(title, titleParams);
            String[] modeLabels = {localize("\u0627\u0644\u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0645\u0639\u062a\u0627\u062f", "Standard audience", "Audience habituelle"), localize("\u0623\u0635\u062f\u0642\u0627\u0621 \u0645\u062d\u062f\u062f\u0648\u0646", "Specific friends", "Amis s\u00e9lectionn\u00e9s"), localize("\u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0628\u0627\u0633\u062a\u062b\u0646\u0627\u0621\u2026", "Friends except\u2026", "Amis sauf\u2026"), localize("\u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0627\u0644\u0645\u0642\u0631\u0628\u0648\u0646", "Close friends", "Amis proches"), localize("\u0642\u0627\u0626\u0645\u0629 \u0623\u0635\u062f\u0642\u0627\u0621", "Friend list", "Liste d\u2019amis")};
            // audienceMode is always one of audienceModes at this point, so the index is 0 to 4.
            // For pages it is 0, matching the one-label array.
            int selectedMode = Arrays.asList(audienceModes).indexOf(audienceMode);
            audienceSpinner = addSpinnerRow(localize("\u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0645\u062d\u062a\u0648\u0649", "Content audience", "Audience du contenu"), "social-audience", isPage ? new String[]{modeLabels[0]} : modeLabels, selectedMode);
            // Pages get a single disabled choice, so their mode stays "standard" and
            // writeAudience's page check holds.
            audienceSpinner.setEnabled(!isPage);
            if (isPage) addView(makeTextView(localize("\u0645\u0646\u0634\u0648\u0631\u0627\u062a \u0627\u0644\u0635\u0641\u062d\u0629 \u062a\u0633\u062a\u062e\u062f\u0645 \u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0635\u0641\u062d\u0629 \u0627\u0644\u0639\u0627\u0645.", "Page posts use the page\u2019s public audience.", "Les publications de page utilisent l\u2019audience publique de la page."), 11, hintColor));
            // Option buttons start with empty text; refreshLabels sets their labels and visibility
            // right after construction.
            viewersButton = addOptionButton("", "social-includes", new IndexedRunnable(3));
            includeContainer = new LinearLayout(getContext()); includeContainer.setOrientation(VERTICAL); addView(includeContainer);
            excludeButton = addOptionButton("", "social-excludes", new IndexedRunnable(3));
            excludeContainer = new LinearLayout(getContext()); excludeContainer.setOrientation(VERTICAL); addView(excludeContainer);
            // The list button's action is index 0, the mention button's 1 and the GIF button's 2.
            // The picker callbacks in refreshLabels use 3 to 5.
            listButton = addOptionButton("", "social-list", new FriendsTaskRunnable(this, 0));
            mentionButton = addOptionButton("", "social-mentions", new FriendsTaskRunnable(this, 1));
            mentionContainer = new LinearLayout(getContext());
            mentionContainer.setOrientation(VERTICAL); addView(mentionContainer);
            addView(makeTextView(localize("\u0627\u062e\u062a\u064a\u0627\u0631 \u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0644\u0627 \u064a\u0648\u0633\u0639 \u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0645\u0646\u0634\u0648\u0631", "Tagging a friend does not expand the audience", "Identifier un ami n\u2019\u00e9largit pas l\u2019audience"), 10, hintColor));
            aiToggle = new CustomCheckBox(this, getContext(), 0); aiToggle.setButtonDrawable(null); aiToggle.setTag("social-ai");
            String aiLabel = localize("\u0623\u064f\u0646\u0634\u0626 \u0647\u0630\u0627 \u0627\u0644\u0645\u062d\u062a\u0648\u0649 \u0623\u0648 \u0639\u064f\u062f\u0651\u0644 \u0628\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u0630\u0643\u0627\u0621 \u0627\u0644\u0627\u0635\u0637\u0646\u0627\u0639\u064a", "This content was created or edited using AI", "Ce contenu a \u00e9t\u00e9 cr\u00e9\u00e9 ou modifi\u00e9 avec une IA");
            aiToggle.setContentDescription(aiLabel); aiToggle.setChecked(post.optBoolean("aiDisclosure"));
            aiRow = new LinearLayout(getContext()); aiRow.setGravity(Gravity.TOP);
            aiRow.addView(aiToggle, new LinearLayout.LayoutParams(dp(26), dp(32)));
            TextView aiLabelView = makeTextView(aiLabel, 12, textColor); aiLabelView.setOnClickListener(new ActionClickListener3(this, 2));
            TextUtil.addViewWithWeight(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f, aiRow, aiLabelView);
            addView(aiRow);
            if (storyMode) {
                String[] fontLabels = {localize("\u062e\u0637 \u0627\u0644\u0642\u0635\u0629 \u0627\u0644\u0645\u0639\u062a\u0627\u062f", "Default story font", "Police habituelle"), localize("\u0628\u0633\u064a\u0637", "Sans serif", "Sans s\u00e9rif"), localize("\u0643\u0644\u0627\u0633\u064a\u0643\u064a", "Serif", "S\u00e9rif"), localize("\u0639\u0631\u064a\u0636", "Bold", "Gras"), localize("\u0623\u062d\u0627\u062f\u064a \u0627\u0644\u0645\u0633\u0627\u0641\u0629", "Monospace", "Monospace")};
                fontSpinner = addSpinnerRow(localize("\u062e\u0637 \u0627\u0644\u0642\u0635\u0629", "Story font", "Police de la story"), "social-font", fontLabels, Arrays.asList(storyFonts).indexOf(storyFont));
                fontSpinner.setOnItemSelectedListener(new SpinnerListener(this, 0));
            }
            // The GIF section exists only when an onChange consumer is given, which is why
            // gifButton and gifContainer may be null and refreshLabels checks for that.
            if (onChange != null) {
                gifButton = addOptionButton("GIF \u00b7 Chatora", "social-gifs", new FriendsTaskRunnable(this, 2));
                gifContainer = new LinearLayout(getContext()); gifContainer.setOrientation(VERTICAL); addView(gifContainer);
            }
            // Keep the AI row last and place the font row right after the title.
            removeView(aiRow); addView(aiRow); if (fontSpinner != null) { View fontRow = (View) fontSpinner.getParent(); removeView(fontRow); addView(fontRow, 1); }
            // The load status and error text are added after the reordering above, so they stay at
            // the bottom, below the AI row.
            loadStatus = makeTextView(localize("\u062c\u0627\u0631\u064d \u062a\u062d\u0645\u064a\u0644 \u0642\u0648\u0627\u0626\u0645 \u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621\u2026", "Loading friend lists\u2026", "Chargement des listes d\u2019amis\u2026"), 11, hintColor); loadStatus.setTag("social-load-status"); addView(loadStatus);
            // The polite live region lets accessibility services announce errors set by showError
            // without moving focus.
            statusText = makeTextView("", 11, 0xffb53b58); statusText.setTag("social-status"); statusText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE); addView(statusText);
            // Attached only after every final view field is assigned, so a selection callback
            // never meets a half-built selector.
            audienceSpinner.setOnItemSelectedListener(new SpinnerListener(this, 1));
            // refreshLabels first runs with friendsLoaded false, so friend buttons start disabled
            // and no picker is built. loadExtras then sends the first request.
            refreshLabels(); loadExtras();
        }
        /**
         * Returns a fresh array in the set's insertion order. An empty set gives [].
         */
        public static JSONArray toJsonArray(LinkedHashSet<String> ids) {
            JSONArray array = new JSONArray(); for (String id : ids) array.put(id); return array;
        }

        /**
         * A null array is ignored. Entries that are missing or empty strings are skipped, and
         * duplicates merge into the set.
         */
        public static void addIds(JSONArray array, LinkedHashSet<String> target) {
            if (array == null) return;
            for (int index = 0; index < array.length(); index++) {
                String id = array.optString(index);
                if (!id.isEmpty()) target.add(id);
            }
        }

        /** Validates the selections and writes them into the post; shows an error and returns false when invalid. */
        public final boolean writeAudience(JSONObject post) {
            // An editor that was dismissed, or opened for a different account than the host's
            // current one, cannot save. The user must reopen it.
            if (dismissed || !accountId.equals(host.getAccountId())) { showError(localize("\u0623\u0639\u062f \u0641\u062a\u062d \u0627\u0644\u0645\u062d\u0631\u0631", "Reopen the editor", "Rouvrez l\u2019\u00e9diteur")); return false; }
            if (gifLoading) {
                showError(localize("\u0627\u0646\u062a\u0638\u0631 \u0627\u0643\u062a\u0645\u0627\u0644 \u0625\u0636\u0627\u0641\u0629 GIF", "Wait for the GIF to finish loading", "Attendez le chargement du GIF"));
                return false;
            }
            // A second guard beside the disabled spinner: any non-standard mode on a page is
            // refused before any friend checks.
            if (isPage && !audienceMode.equals("standard")) {
                showError(localize("\u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0635\u0641\u062d\u0629 \u0639\u0627\u0645", "Page audiences are public", "L\u2019audience des pages est publique"));
                return false;
            }
            // Computed once here and reused by both the audience and the mention checks below.
            LinkedHashSet<String> currentFriends = friendIds();
            LinkedHashSet<String> effectiveAudience = null;
            // The audience is validated only when its controls are enabled and the mode narrows it
            // beyond the standard audience.
            if (audienceEnabled && !audienceMode.equals("standard")) {
                if (!friendsLoaded) {
                    showError(localize("\u0623\u0639\u062f \u062a\u062d\u0645\u064a\u0644 \u0642\u0648\u0627\u0626\u0645 \u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0623\u0648\u0644\u064b\u0627", "Reload friend lists first", "Rechargez d\u2019abord les listes d\u2019amis"));
                    return false;
                }
                // The && binds tighter than ||, so included ids are checked only in custom mode,
                // while excluded ids must be current friends in every non-standard mode.
                if (audienceMode.equals("custom") && !currentFriends.containsAll(includedFriends) ||
                        !currentFriends.containsAll(excludedFriends)) {
                    showError(localize("\u0627\u062e\u062a\u0631 \u0627\u0644\u062c\u0645\u0647\u0648\u0631 \u0645\u0646 \u0623\u0635\u062f\u0642\u0627\u0626\u0643 \u0627\u0644\u062d\u0627\u0644\u064a\u064a\u0646", "Choose from your current friends", "Choisissez parmi vos amis actuels"));
                    return false;
                }
                // custom starts from the included ids and friends_except from all current friends.
                // close_friends looks up the list whose id is "close:" plus the account id, and
                // list looks up audienceListId. Only findFriendList can return null.
                effectiveAudience = audienceMode.equals("custom") ? new LinkedHashSet<>(includedFriends) :
                    audienceMode.equals("friends_except") ? new LinkedHashSet<>(currentFriends) :
                        findFriendList(audienceMode.equals("close_friends") ? "close:".concat(accountId) : audienceListId);
                if (effectiveAudience == null) {
                    showError(localize("\u0627\u062e\u062a\u0631 \u0642\u0627\u0626\u0645\u0629 \u0623\u0635\u062f\u0642\u0627\u0621 \u0645\u0648\u062c\u0648\u062f\u0629", "Choose an existing friend list", "Choisissez une liste d\u2019amis existante"));
                    return false;
                }
                // For example, in friends_except with friends {a, b, c} and excluded {b}, the
                // effective audience becomes {a, c}.
                effectiveAudience.removeAll(excludedFriends);
                // Only friends_except may end with nobody: excluding every friend is accepted
                // there. Custom and list modes that end empty are rejected.
                if (!audienceMode.equals("friends_except") && effectiveAudience.isEmpty()) {
                    showError(localize("\u0627\u062e\u062a\u0631 \u0635\u062f\u064a\u0642\u064b\u0627 \u0648\u0627\u062d\u062f\u064b\u0627 \u0639\u0644\u0649 \u0627\u0644\u0623\u0642\u0644", "Choose at least one friend", "Choisissez au moins un ami"));
                    return false;
                }
            }
            // The mention limit of 20 matches the maximum given to the mention picker in
            // refreshLabels.
            if (mentionsEnabled) {
                if (!friendsLoaded) {
                    showError(localize("\u0623\u0639\u062f \u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u0623\u0635\u062f\u0642\u0627\u0621 \u0623\u0648\u0644\u064b\u0627", "Reload friends first", "Rechargez d\u2019abord les amis"));
                    return false;
                }
                if (mentionedFriends.size() > 20 ||
                        !currentFriends.containsAll(mentionedFriends)) {
                    showError(localize("\u064a\u0645\u0643\u0646 \u0627\u0644\u0625\u0634\u0627\u0631\u0629 \u0625\u0644\u0649 20 \u0635\u062f\u064a\u0642\u064b\u0627 \u062d\u0627\u0644\u064a\u064b\u0627 \u0643\u062d\u062f \u0623\u0642\u0635\u0649", "Mention up to 20 current friends", "Mentionnez au maximum 20 amis actuels"));
                    return false;
                }
                // Mentions are refused on posts whose scope is "private" unless a non-standard
                // audience is enabled, since that mode rewrites scope to "friends" below.
                if (!mentionedFriends.isEmpty() && post.optString("scope").equals("private") &&
                        (!audienceEnabled || audienceMode.equals("standard"))) {
                    showError(localize("\u0644\u0627 \u064a\u0645\u0643\u0646 \u0627\u0644\u0625\u0634\u0627\u0631\u0629 \u0625\u0644\u0649 \u0623\u0635\u062f\u0642\u0627\u0621 \u0641\u064a \u0645\u062d\u062a\u0648\u0649 \u062e\u0627\u0635", "Private content cannot mention friends", "Le contenu priv\u00e9 ne peut pas mentionner d\u2019amis"));
                    return false;
                }
            }
            // Mentions must fall inside the effective audience. With the standard mode, or a
            // missing list, the set stays null and this containment check is skipped.
            if ((audienceEnabled || mentionsEnabled) &&
                    !mentionedFriends.isEmpty()) {
                // Reached when the audience flag is off but mentions are on with a saved
                // non-standard mode. The audience is then rebuilt the same way as above, without
                // its validation.
                if (effectiveAudience == null && !audienceMode.equals("standard")) {
                    effectiveAudience = audienceMode.equals("custom") ? new LinkedHashSet<>(includedFriends) :
                        audienceMode.equals("friends_except") ? new LinkedHashSet<>(currentFriends) :
                            findFriendList(audienceMode.equals("close_friends") ? "close:".concat(accountId) : audienceListId);
                    if (effectiveAudience != null) effectiveAudience.removeAll(excludedFriends);
                }
                // For example, with effective audience {a, c} and mentions {a, b}, containsAll
                // fails because b is outside, so saving is refused.
                if (effectiveAudience != null && !effectiveAudience.containsAll(mentionedFriends)) {
                    showError(localize("\u0628\u0639\u0636 \u0627\u0644\u0623\u0634\u062e\u0627\u0635 \u062e\u0627\u0631\u062c \u0627\u0644\u062c\u0645\u0647\u0648\u0631 \u0627\u0644\u0645\u062d\u062f\u062f", "Some mentioned friends are outside the audience", "Certains amis mentionn\u00e9s sont hors de l\u2019audience"));
                    return false;
                }
            }
            // All validation passed before any put, so a rejected save leaves the post untouched.
            // Only a put failure here can leave it partly written.
            try {
                if (audienceEnabled) {
                    post.put("audienceMode", audienceMode);
                    // Include ids are stored only for custom mode. Other modes store an empty
                    // array, even if includedFriends still holds stale ids.
                    post.put("audienceInclude", audienceMode.equals("custom") ? toJsonArray(includedFriends) : new JSONArray());
                    post.put("audienceExclude", toJsonArray(excludedFriends));
                    post.put("audienceListId", audienceListId);
                    // Any narrowed audience forces the post's scope to "friends".
                    if (!audienceMode.equals("standard")) post.put("scope", "friends");
                }
                if (mentionsEnabled) post.put("mentions", toJsonArray(mentionedFriends));
                // The AI flag is written on every successful save, whatever the other flags are.
                post.put("aiDisclosure", aiToggle.isChecked());
                if (storyMode) post.put("storyFont", storyFont);
            }
            catch (Exception error) { showError(localize("\u062a\u0639\u0630\u0631 \u062a\u062c\u0647\u064a\u0632 \u0627\u0644\u0645\u062d\u062a\u0648\u0649", "Could not prepare content", "Impossible de pr\u00e9parer le contenu")); return false; }
            // Clears any earlier error, so a successful save leaves no stale message.
            statusText.setText(""); return true;
        }

        /**
         * The radius is in dp and converted to pixels. Each call returns a new drawable, so
         * callers can add a stroke without touching others.
         */
        public final GradientDrawable roundedBackground(int color, int radius) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(dp(radius));
            return drawable;
        }

        /**
         * Appends the button to this panel, so call order fixes its place. styleToggleButton may
         * later restyle it.
         */
        public final Button addOptionButton(String label, String tag, Runnable action) {
            Button optionButton = new Button(getContext()); optionButton.setAllCaps(false); optionButton.setText(label); optionButton.setTextSize(11);
            optionButton.setTextColor(0xff087f83); optionButton.setTypeface(typeface); optionButton.setTag(tag); optionButton.setBackground(roundedBackground(controlColor, 10));
            optionButton.setPadding(dp(10), dp(5), dp(10), dp(5)); optionButton.setMinHeight(dp(32)); optionButton.setMinimumHeight(dp(32));
            optionButton.setStateListAnimator(null); optionButton.setElevation(0f); optionButton.setBackgroundTintList(null); optionButton.setOnClickListener(new RunnableClickListener(action, 15));
            LayoutParams optionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); optionParams.topMargin = dp(5); addView(optionButton, optionParams); return optionButton;
        }

        /** Returns the current-friend members of the list with the given id, or null when there is no such list. */
        public final LinkedHashSet<String> findFriendList(String listId) {
            // An empty set means the list exists but has no current friends. Null, returned below,
            // means no list has that id, and writeAudience reports the two cases differently.
            LinkedHashSet<String> members = new LinkedHashSet<>();
            LinkedHashSet<String> currentFriends = friendIds();
            for (int index = 0; index < friendLists.length(); index++) {
                JSONObject friendList = friendLists.optJSONObject(index);
                if (friendList != null && friendList.optString("id").equals(listId)) {
                    addIds(friendList.optJSONArray("members"), members);
                    // Members who are no longer current friends are dropped. For example, members
                    // {a, x} with friends {a, b} give {a}.
                    members.retainAll(currentFriends);
                    return members;
                }
            }
            // Also the result while friendLists is still empty, that is, before extras have
            // loaded.
            return null;
        }

        /**
         * Marks the editor closed: writeAudience then refuses and isRequestCurrent returns false.
         */
        public final void dismissDialogs() {
            dismissed = true;
            // Incrementing invalidates any request still in flight: a response stamped with the
            // old id no longer matches.
            requestId++;
            for (int index = 0; index < dialogs.size(); index++) {
                Dialog dialog = dialogs.get(index);
                if (dialog.isShowing()) dialog.dismiss();
            }
            dialogs.clear();
            picker = null;
        }

        /**
         * Rounds dp to whole pixels. For example, 9 dp at density 2.625 is 23.625, which becomes
         * 24 px.
         */
        public final int dp(float value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        public final void showError(String message) {
            statusText.setText(message);
        }

        /**
         * Rebuilt from friends on every call, in list order. A friend entry without an id adds the
         * empty string, because optString defaults to "".
         */
        public final LinkedHashSet<String> friendIds() {
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            for (int index = 0; index < friends.length(); index++) {
                JSONObject friend = friends.optJSONObject(index);
                if (friend != null) ids.add(friend.optString("id"));
            }
            return ids;
        }

        /**
         * Builds a search box and a scrolling list of check rows for every friend into the given
         * container. Checking a box edits the selected set in place, up to the given maximum, then
         * runs afterChange.
         */
        public final void addFriendPicker(LinearLayout dialog, LinkedHashSet<String> selected, int maximum, Runnable afterChange) {
            EditText search = new EditText(getContext()); search.setTypeface(typeface); search.setTextSize(12); search.setTextColor(textColor); search.setHintTextColor(hintColor);
            search.setHint(localize("\u0628\u062d\u062b \u0639\u0646 \u0635\u062f\u064a\u0642", "Search friends", "Rechercher un ami")); search.setSingleLine(); search.setBackground(roundedBackground(controlColor, 9)); search.setPadding(dp(10), dp(7), dp(10), dp(7));
            LayoutParams searchParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(38)); searchParams.bottomMargin = dp(7); dialog.addView(search, searchParams);
            LinearLayout rows = new LinearLayout(getContext()); rows.setOrientation(VERTICAL); rows.setPadding(dp(5), dp(5), dp(5), dp(5));
            // The set is recognised by identity, not content, to tag the scroll view. Any set
            // other than mentions or included is tagged "exclude".
            ScrollView scroll = new ScrollView(getContext()); scroll.setTag("people-".concat(selected == mentionedFriends ? "mentions" : selected == includedFriends ? "include" : "exclude")); scroll.addView(rows);
            GradientDrawable background = roundedBackground(surfaceColor, 9); background.setStroke(dp(1), host.isReady() ? 0xff31504c : 0xffe8eeea); scroll.setBackground(background);
            // The list height is 38 dp per friend plus 10, clamped to 40 to 190 dp. For example, 0
            // friends give 40, 3 give 124 and 5 would give 200, so the list is capped at 190.
            int height = dp(Math.min(190, Math.max(40, friends.length() * 38 + 10))); dialog.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            // Maps each row to its lower-cased name in Locale.ROOT, so the search watcher can
            // filter rows without locale-dependent case rules.
            AbstractMap searchableRows = new LinkedHashMap<>();
            for (int index = 0; index < friends.length(); index++) {
                JSONObject friend = friends.optJSONObject(index); if (friend == null) continue;
                String id = friend.optString("id"); String name = friend.optString("name");
                LinearLayout row = new LinearLayout(getContext()); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(dp(6), dp(6), dp(6), dp(6));
                // The box starts checked if the id is already in the set, so a rebuilt picker
                // shows the current selection.
                CustomCheckBox checkBox = new CustomCheckBox(this, getContext(), 1); checkBox.setButtonDrawable(null); checkBox.setContentDescription(name); checkBox.setTag("person-" + id); checkBox.setChecked(selected.contains(id)); row.addView(checkBox, new LayoutParams(dp(24), dp(26)));
                ImageView avatar = new ImageView(getContext()); avatar.setScaleType(ImageView.ScaleType.CENTER_CROP); avatar.setBackground(roundedBackground(controlColor, 13)); avatar.setClipToOutline(true);
                LayoutParams avatarParams = new LayoutParams(dp(26), dp(26)); avatarParams.setMarginStart(dp(8)); row.addView(avatar, avatarParams); host.loadImage(avatar, friend.optString("avatar"));
                TextView label = makeTextView(name, 12, textColor); LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F); labelParams.setMarginStart(dp(8)); row.addView(label, labelParams);
                // The listener gets the set, the maximum, the id and the box, and can enforce the
                // maximum.
                checkBox.setOnCheckedChangeListener(new FriendCheckedListener(this, selected, maximum, id, checkBox, afterChange));
                // Tapping anywhere on the row is handed to the check box, so the whole row toggles
                // the selection.
                row.setOnClickListener(new SwitchClickListener(6, checkBox)); rows.addView(row); searchableRows.put(row, name.toLowerCase(Locale.ROOT));
            }
            // Checks the raw array length, so entries that were skipped as non-objects do not
            // trigger this notice.
            if (friends.length() == 0) rows.addView(makeTextView(localize("\u0644\u0627 \u064a\u0648\u062c\u062f \u0623\u0635\u062f\u0642\u0627\u0621 \u0645\u062a\u0627\u062d\u0648\u0646", "No friends available", "Aucun ami disponible"), 11, hintColor));
            search.addTextChangedListener(new TextChangeWatcher(4, searchableRows));
        }

        /**
         * FIRST_STRONG text direction lets each label follow its own script, so mixed Arabic and
         * Latin names lay out correctly in either panel direction.
         */
        public final TextView makeTextView(String text, int size, int color) {
            TextView view = new TextView(getContext());
            view.setText(text);
            view.setTextSize(size);
            view.setTextColor(color);
            view.setTypeface(typeface);
            view.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
            return view;
        }

        /** True while the response to the given request still belongs to this open editor and account. */
        public final boolean isRequestCurrent(int request) {
            // A response counts only if it carries the latest requestId and the editor was not
            // dismissed. For example, after loadExtras stamps 1 and dismissDialogs raises the id
            // to 2, a reply for 1 is rejected.
            if (!dismissed && requestId == request) {
                // Also rejected if the host switched accounts or the activity is finishing or
                // destroyed, so late replies never touch a dead screen.
                if (accountId.equals(host.getAccountId()) && !host.getActivity().isFinishing() && !host.getActivity().isDestroyed()) {
                    return true;
                }
            }
            return false;
        }

        public final void loadExtras() {
            // The pre-increment gives this request a unique, newest id. An earlier loadExtras
            // reply then fails isRequestCurrent.
            int request = ++requestId;
            host.dispatchEvent("/api/community?op=socialExtras", null, new ResponseHandler(this, request, 1));
        }

        /**
         * Safe to call repeatedly. Labels and visibility are recomputed each time, while pickers
         * and GIF tiles are built only into empty containers.
         */
        public final void refreshLabels() {
            viewersButton.setText(localize("\u0645\u0646 \u064a\u0633\u062a\u0637\u064a\u0639 \u0627\u0644\u0645\u0634\u0627\u0647\u062f\u0629\u061f", "Who can view?", "Qui peut voir ?"));
            excludeButton.setText(localize("\u0645\u0646 \u062a\u0631\u064a\u062f \u0627\u0633\u062a\u062b\u0646\u0627\u0621\u0647\u061f", "Who should be excluded?", "Qui exclure ?"));
            // The down or right arrow shows the expanded state, and the count shows how many
            // friends are tagged now.
            mentionButton.setText((tagsExpanded ? "\u25be " : "\u25b8 ") + localize("\u0627\u0644\u0625\u0634\u0627\u0631\u0629 \u0625\u0644\u0649 \u0623\u0634\u062e\u0627\u0635", "Tag people", "Identifier des personnes") + " (" + mentionedFriends.size() + ")");
            styleToggleButton(viewersButton);
            styleToggleButton(excludeButton);
            styleToggleButton(mentionButton);
            // The loop does not break, so if several lists share the id, the last one's name is
            // shown. An unmatched id shows the "Choose a list" prompt.
            String listName = "";
            for (int index = 0; index < friendLists.length(); index++) {
                JSONObject friendList = friendLists.optJSONObject(index);
                if (friendList != null && friendList.optString("id").equals(audienceListId)) listName = friendList.optString("name");
            }
            listButton.setText(listName.isEmpty() ? localize("\u0627\u062e\u062a\u0631 \u0642\u0627\u0626\u0645\u0629", "Choose a list", "Choisir une liste") : listName);
            // Pages never show include, exclude or list controls, even if a non-standard mode were
            // somehow set.
            boolean showInclude = audienceMode.equals("custom") && !isPage;
            boolean showExclude = audienceMode.equals("friends_except") && !isPage;
            viewersButton.setVisibility(showInclude ? View.VISIBLE : View.GONE);
            includeContainer.setVisibility(showInclude ? View.VISIBLE : View.GONE);
            excludeButton.setVisibility(showExclude ? View.VISIBLE : View.GONE);
            excludeContainer.setVisibility(showExclude ? View.VISIBLE : View.GONE);
            listButton.setVisibility(audienceMode.equals("list") && !isPage ? View.VISIBLE : View.GONE);
            mentionContainer.setVisibility(tagsExpanded ? View.VISIBLE : View.GONE);
            // Pickers are built only once friends are loaded, and only into empty containers, so
            // each container gets one picker, kept across mode switches.
            if (friendsLoaded) {
                if (showInclude && includeContainer.getChildCount() == 0) addFriendPicker(includeContainer, includedFriends, 500, new FriendsTaskRunnable(this, 3));
                if (showExclude && excludeContainer.getChildCount() == 0) addFriendPicker(excludeContainer, excludedFriends, 500, new FriendsTaskRunnable(this, 4));
                if (tagsExpanded && mentionContainer.getChildCount() == 0) addFriendPicker(mentionContainer, mentionedFriends, 20, new FriendsTaskRunnable(this, 5));
            }
            // All friend-dependent buttons stay disabled until friendsLoaded is true.
            viewersButton.setEnabled(friendsLoaded);
            excludeButton.setEnabled(friendsLoaded);
            listButton.setEnabled(friendsLoaded);
            mentionButton.setEnabled(friendsLoaded);
            // Stops here when no onChange consumer was given, because the GIF views were never
            // created.
            if (gifButton == null) return;
            styleToggleButton(gifButton);
            gifButton.setText((gifsExpanded ? "\u25be " : "\u25b8 ").concat("GIF \u00b7 Chatora"));
            // Disabled while a GIF is loading, so no second one can be chosen before
            // writeAudience's gifLoading check clears.
            gifButton.setEnabled(friendsLoaded && !gifLoading);
            gifContainer.setVisibility(gifsExpanded ? View.VISIBLE : View.GONE);
            // Tiles are built once, the first time the section is open after friends load. Later
            // changes to gifs do not rebuild them.
            if (friendsLoaded && gifsExpanded && gifContainer.getChildCount() == 0) {
                // Two GIF tiles per row.
                for (int start = 0; start < gifs.length(); start += 2) {
                    LinearLayout gifRow = new LinearLayout(getContext());
                    for (int column = 0; column < 2; column++) {
                        int index = start + column;
                        // With an odd count, the last row holds one tile, and its weight stretches
                        // it across the row.
                        if (index >= gifs.length()) break;
                        JSONObject gif = gifs.optJSONObject(index);
                        // A non-object entry is skipped, leaving its row with one tile or none.
                        if (gif == null) continue;
                        LinearLayout tile = new LinearLayout(getContext()); tile.setOrientation(VERTICAL); tile.setBackground(roundedBackground(controlColor, 9)); tile.setTag("gif-" + gif.optString("id"));
                        ImageView preview = new ImageView(getContext()); preview.setScaleType(ImageView.ScaleType.CENTER_CROP); tile.addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, dp(85)));
                        host.loadImage(preview, "/gifs/" + gif.optString("id") + ".png");
                        // The caption uses the entry's field for the host's language code and
                        // falls back to its "en" field, then to the empty string.
                        TextView caption = makeTextView(gif.optString(host.getDisplayName(), gif.optString("en")), 10, textColor); caption.setGravity(Gravity.CENTER);
                        tile.addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, dp(24)));
                        tile.setContentDescription(caption.getText());
                        tile.setOnClickListener(new ViewClickAction(this, gif, 10));
                        LayoutParams tileParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
                        // Only the second tile in a row gets a start margin, so the gap sits
                        // between the two tiles and flips correctly in RTL.
                        if (column > 0) tileParams.setMarginStart(dp(7));
                        gifRow.addView(tile, tileParams);
                    }
                    LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); rowParams.topMargin = dp(7);
                    gifContainer.addView(gifRow, rowParams);
                }
            }
        }

        /**
         * Appends a label-and-spinner row to this panel and returns the spinner. The spinner's
         * parent is this row, which the constructor uses to move the font row.
         */
        public final Spinner addSpinnerRow(String label, String tag, String[] options, int selection) {
            LinearLayout row = new LinearLayout(getContext()); row.setGravity(Gravity.CENTER_VERTICAL);
            TextView labelView = makeTextView(label, 12, textColor);
            LayoutParams labelParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F); labelParams.setMarginEnd(dp(12)); row.addView(labelView, labelParams);
            Spinner spinner = new Spinner(getContext()); spinner.setTag(tag); spinner.setContentDescription(label);
            // The selection is set before any listener is attached, so callers attach listeners
            // afterwards.
            spinner.setAdapter(new SwitchableSpinnerAdapter(this, getContext(), options, 2)); spinner.setSelection(selection);
            GradientDrawable background = roundedBackground(controlColor, 9); background.setStroke(dp(1), host.isReady() ? 0xff31504c : 0xffe8eeea); spinner.setBackground(background);
            // Weights 1 and 2 give the label one third and the spinner two thirds of the row
            // width, after the label's end margin.
            row.addView(spinner, new LayoutParams(0, dp(40), 2.0F));
            LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); rowParams.bottomMargin = dp(10); addView(row, rowParams);
            return spinner;
        }

        /**
         * Overrides addOptionButton's look with a transparent, bold, start-aligned text style.
         * refreshLabels reapplies it on every call.
         */
        public final void styleToggleButton(Button button) {
            button.setBackgroundColor(0);
            button.setTextColor(textColor);
            button.setTextSize(12);
            button.setTypeface(typeface, Typeface.BOLD);
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            button.setPadding(0, dp(6), 0, dp(6));
        }

        /** Picks the French, English or (by default) Arabic text for the host's language. */
        public final String localize(String arabic, String english, String french) {
            // Any language code other than "fr" or "en" falls through to the Arabic text.
            if (host.getDisplayName().equals("fr")) return french;
            if (host.getDisplayName().equals("en")) return english;
            return arabic;
        }
}
