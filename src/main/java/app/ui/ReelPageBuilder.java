/*
 * Rebuilds a full-screen reel viewer inside a container from a JSON list of posts each time run is
 * called. It keeps only undeleted video posts that pass the selected filter and restyles the
 * filter tabs. It then shows either an empty-state prompt or one video with a play overlay, sound
 * button, seek bar, author and caption bar, an action rail, and previous and next buttons. The
 * one-element arrays for views, players, filter, index, muted and callbacks are shared with the
 * listeners it creates: run's writes to them are what those listeners see, and each rerun replaces
 * the whole page.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.text.TextUtil;

import com.draverio.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

// Rebuilds the reels page for the current filter and position.
public final class ReelPageBuilder implements Runnable {
        /**
         * Slot 0 holds the video view on screen, or null; run stops and clears it before building
         * a new one.
         */
        public final VideoView[] videoViews;
        /**
         * Slot 0 holds a player for the current video; run only clears it here and passes the
         * array to the prepared listener and the sound button's listener.
         */
        public final MediaPlayer[] players;
        public final SwipeFrameLayout container;
        /**
         * Refilled on every run with the posts that pass filtering; index[0] points into this
         * list.
         */
        public final ArrayList reels;
        /**
         * Source posts; entries that are not JSON objects are skipped.
         */
        public final JSONArray items;
        /**
         * filter[0] selects the set: 1 keeps posts whose owner passes host.hasReaction, 2 keeps
         * posts owned by the account id, and any other value keeps every video.
         */
        public final int[] filter;
        public final LinearLayout tabBar;
        /**
         * index[0] is the current reel's position in reels; run clamps it into range and the
         * previous and next buttons are enabled from it.
         */
        public final int[] index;
        public final boolean[] muted;
        /**
         * The previous button is wired with index 0 and the next button with index 1.
         */
        public final IntConsumer[] callbacks;
        public final UiFactory helper;

        public ReelPageBuilder(UiFactory helper, VideoView[] videoViews, MediaPlayer[] players, SwipeFrameLayout container, ArrayList reels, JSONArray items, int[] filter, LinearLayout tabBar, int[] index, boolean[] muted, IntConsumer[] callbacks) {
            this.helper = helper;
            this.videoViews = videoViews;
            this.players = players;
            this.container = container;
            this.reels = reels;
            this.items = items;
            this.filter = filter;
            this.tabBar = tabBar;
            this.index = index;
            this.muted = muted;
            this.callbacks = callbacks;
        }

        @Override public final void run() {
            Context android = helper.activity;
            ContentSource host = helper.host;
            // The old video is stopped before its view is removed, and the player slot is cleared
            // with it because that player belonged to the old video.
            if (videoViews[0] != null) {
                videoViews[0].stopPlayback();
                videoViews[0] = null;
                players[0] = null;
            }
            // The container is emptied on every run, so everything below is rebuilt from scratch.
            container.removeAllViews();
            container.setBackgroundColor(0xFF101B1B);
            reels.clear();
            for (int item = 0; item < items.length(); item++) {
                JSONObject post = items.optJSONObject(item);
                String kind = post == null ? "" : post.optString("kind");
                String media = post == null ? "" : post.optString("media");
                // A post is kept only when it exists, its deleted flag is not 1, its kind is video
                // and its media path is non-empty; a missing deleted field reads as 0 through
                // optInt.
                if (post != null && post.optInt("deleted") != 1
                        && "video".equals(kind) && !media.isEmpty()) {
                    String author = post.optString("owner");
                    if ((filter[0] != 1 || host.hasReaction(author))
                            && (filter[0] != 2 || host.getAccountId().equals(author))) {
                        reels.add(post);
                    }
                }
            }
            // Tabs 1 to 3 map to tab-bar children 2 to 4 and to filter values 0 to 2, so the
            // second tab is highlighted when filter[0] is 1.
            for (int tab = 1; tab <= 3; tab++) {
                TextView labelButton = (TextView) tabBar.getChildAt(tab + 1);
                boolean active = tab - 1 == filter[0];
                labelButton.setTextColor(active ? 0xFF103C36 : 0xFFFFFFFF);
                labelButton.setBackground(helper.roundedBackground(active ? 0xCCE4BD7C : 0x4D075A55, 18));
                labelButton.setSelected(active);
            }
            // With no reels, a centred prompt with a share button replaces the player and run
            // returns early, leaving videoViews[0] null.
            if (reels.isEmpty()) {
                LinearLayout empty = helper.createColumn();
                empty.setGravity(Gravity.CENTER);
                empty.setPadding(helper.dpToPx(24), helper.dpToPx(80), helper.dpToPx(24), helper.dpToPx(32));
                TextView heading = helper.makeLabel(helper.localize("لا توجد مقاطع هنا بعد",
                        "No Reels here yet", "Aucun Reel pour le moment"),
                        21, 0xFFEEF7F4, 600);
                heading.setGravity(Gravity.CENTER);
                empty.addView(heading);
                helper.addSpacer(empty, 18);
                View share = helper.makeTextButton(helper.localize("شارك أول ريل",
                        "Share a Reel", "Publier un Reel"), new BridgeEventTask(helper, 5));
                empty.addView(share, new LinearLayout.LayoutParams(-2, helper.dpToPx(46)));
                container.addView(empty, new FrameLayout.LayoutParams(-1, -1));
                return;
            }
            // Clamps the shared index after filtering shrinks the list: index 7 with 3 reels
            // becomes 2, and a negative index becomes 0.
            index[0] = Math.max(0, Math.min(index[0], reels.size() - 1));
            JSONObject current = (JSONObject) reels.get(index[0]);
            // A non-empty result from host.getStatusLabel is used as the playable path. Otherwise
            // the post's media field is used, and a path with a leading slash is resolved against
            // the fixed media host prefix.
            String mediaPath = host.getStatusLabel(current);
            if (mediaPath.isEmpty()) {
                String baseUrl = current.optString("media");
                mediaPath = baseUrl.startsWith("/") ? "https://media-host.example" + baseUrl : baseUrl;
            }
            container.setBackgroundColor(0xFF192827);
            // The new view goes into slot 0 before its listeners are built, so the shared array
            // already points at it when they run.
            DetachSafeVideoView player = new DetachSafeVideoView(android);
            videoViews[0] = player;
            player.setTag("web-reel-video-" + current.optString("id"));
            player.setContentDescription(current.optString("title", "Reel"));
            container.addView(player, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
            View playIndicator = helper.makeImageButton(helper.localize("تشغيل",
                    "Play", "Lire"), R.drawable.web77_reels_play, 0xFFFFFFFF, 60, 25, 0xCC075C53);
            playIndicator.setTag("web-reel-play");
            container.addView(playIndicator, new FrameLayout.LayoutParams(helper.dpToPx(60), helper.dpToPx(60), Gravity.CENTER));
            playIndicator.setVisibility(View.GONE);
            // The overlay and a tap on the video share one SwitchTask, each with its own int
            // argument; the overlay starts hidden.
            BitmapPostTask playPause = new BitmapPostTask(videoViews, player, playIndicator, 0);
            playIndicator.setOnClickListener(new ActionClickListener4(playPause, 0));
            player.setOnClickListener(new ActionClickListener4(playPause, 1));
            // When muted[0] is true the button shows the unmute label and mute icon, so it offers
            // the opposite of the current state.
            boolean sound = muted[0];
            View soundButton = helper.makeImageButton(helper.localize(sound ? "تشغيل الصوت" : "كتم الصوت",
                    sound ? "Unmute" : "Mute", sound ? "Activer le son" : "Couper le son"),
                    sound ? R.drawable.web77_reels_mute : R.drawable.web77_reels_sound,
                    0xFFFFFFFF, 38, 22, 0xCC075C53);
            soundButton.setTag("web-reel-mute");
            soundButton.setOnClickListener(new CallBackClickListener(helper, muted, players, soundButton, 1));
            FrameLayout.LayoutParams soundLayout = new FrameLayout.LayoutParams(
                    helper.dpToPx(38), helper.dpToPx(38), Gravity.TOP | Gravity.LEFT);
            soundLayout.setMargins(helper.dpToPx(12), helper.dpToPx(72), 0, 0);
            container.addView(soundButton, soundLayout);
            SeekBar progress = new SeekBar(android);
            progress.setTag("web-reel-progress");
            progress.setContentDescription(helper.localize("تقدم الفيديو", "Video progress", "Position de lecture"));
            // Progress uses a fixed 0 to 1000 scale, independent of the video's length.
            progress.setMax(1000);
            progress.setProgressTintList(ColorStateList.valueOf(0xFF1CBBA8));
            progress.setThumbTintList(ColorStateList.valueOf(0xFF1CBBA8));
            FrameLayout.LayoutParams progressLayout = new FrameLayout.LayoutParams(
                    -1, helper.dpToPx(20), Gravity.BOTTOM);
            progressLayout.setMargins(helper.dpToPx(8), 0, helper.dpToPx(8), helper.dpToPx(3));
            container.addView(progress, progressLayout);
            progress.setOnSeekBarChangeListener(new VideoSeekListener(videoViews, player));
            // The one-element array lets UiTask2 hold its own slot, since the task is stored there
            // only after it is constructed; the prepared listener receives the same slot.
            Runnable[] progressTask = new Runnable[1];
            progressTask[0] = new UiTask2(videoViews, player, progress, progressTask, 0);
            player.setOnPreparedListener(new LoopingVideoPreparedListener(videoViews, player, players, muted, progress, progressTask));
            player.setOnErrorListener(new VideoErrorListener(helper, videoViews, player, container, 0));
            // Only http and https paths are loaded; any other path leaves the view without a
            // source. Requests to the media host carry the headers from host.getCounts, and other
            // URLs carry none.
            if (mediaPath.startsWith("https://") || mediaPath.startsWith("http://")) {
                Map<String, String> headers = mediaPath.startsWith(
                        "https://media-host.example/")
                        ? host.getCounts()
                        : Collections.emptyMap();
                player.setVideoURI(Uri.parse(mediaPath), headers);
            }
            LinearLayout authorBar = helper.createColumn();
            authorBar.setPadding(helper.dpToPx(18), helper.dpToPx(60),
                    helper.dpToPx(70), helper.dpToPx(22));
            authorBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x00000000, 0xE8064D47}));
            LinearLayout row = helper.createRow();
            // Author details are looked up by owner id; the displayed name falls back to a
            // localized member label when the name is missing.
            JSONObject author = host.getMessage(current.optString("owner"));
            View avatar = helper.makeAvatar(author, 38);
            row.addView(avatar, new LinearLayout.LayoutParams(helper.dpToPx(38), helper.dpToPx(38)));
            TextView name = helper.makeLabel(author.optString("name", helper.localize("عضو", "Member", "Membre")),
                    14, 0xFFFFFFFF, 600);
            name.setPadding(helper.dpToPx(8), 0, helper.dpToPx(8), 0);
            name.setOnClickListener(new ProfileClickListener(helper, author, 0));
            TextUtil.addViewWithWeight(0, -2, 1.0F, row, name);
            // The viewer's own reel gets no follow button; the label follows host.hasReaction for
            // the owner.
            if (!current.optString("owner").equals(host.getAccountId())) {
                TextView follow = helper.makeLabel(host.hasReaction(
                        current.optString("owner"))
                        ? helper.localize("متابَع", "Following", "Abonné")
                        : helper.localize("متابعة", "Follow", "Suivre"),
                        12, 0xFFFFFFFF, 600);
                follow.setPadding(helper.dpToPx(8), helper.dpToPx(5), helper.dpToPx(8), helper.dpToPx(5));
                GradientDrawable followBackground = helper.roundedBackground(0, 7);
                followBackground.setStroke(helper.dpToPx(1), 0x90FFFFFF);
                follow.setBackground(followBackground);
                follow.setOnClickListener(new ProfileClickListener(helper, author, 1));
                row.addView(follow);
            }
            authorBar.addView(row);
            helper.addSpacer(authorBar, 10);
            // The caption is the title, or the body when the title is empty, cut to two lines with
            // an ellipsis.
            TextView caption = helper.makeLabel(current.optString("title").isEmpty()
                    ? current.optString("body") : current.optString("title"),
                    14, 0xFFFFFFFF, 400);
            caption.setMaxLines(2);
            caption.setEllipsize(TextUtils.TruncateAt.END);
            caption.setOnClickListener(new ViewClickAction(caption, current, 0));
            authorBar.addView(caption);
            helper.addSpacer(authorBar, 8);
            authorBar.addView(helper.makeLabel("♫ " + author.optString("name") + " · "
                    + helper.localize("الصوت الأصلي", "Original audio", "Audio d’origine"),
                    12, 0xFFFFFFFF, 400));
            FrameLayout.LayoutParams barLayout = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
            barLayout.bottomMargin = helper.dpToPx(24);
            container.addView(authorBar, barLayout);
            LinearLayout rail = helper.createColumn();
            // These three arrays are parallel: position i gives the icon, the accessible title and
            // the action type handed to the click listener.
            int[] actionIcons = {R.drawable.web_icon_heart, R.drawable.web_icon_message_circle,
                    R.drawable.web_icon_share_2, R.drawable.web_icon_bookmark,
                    R.drawable.web_icon_wm_more};
            String[] actionTitles = {helper.localize("تفاعل", "React", "Réagir"),
                    helper.localize("التعليقات", "Comments", "Commentaires"),
                    helper.localize("مشاركة", "Share", "Partager"),
                    helper.localize("حفظ", "Save", "Enregistrer"),
                    helper.localize("المزيد", "More", "Plus")};
            String[] actionTypes = {"entity-react", "entity-comments", "entity-share",
                    "reel-save", "entity-options"};
            for (int actionIndex = 0; actionIndex < actionTypes.length; actionIndex++) {
                String type = actionTypes[actionIndex];
                LinearLayout action = helper.createColumn();
                action.setGravity(Gravity.CENTER);
                action.setContentDescription(actionTitles[actionIndex]);
                action.setBackground(helper.roundedBackground(0x800E514B, 23));
                action.setMinimumHeight(helper.dpToPx(58));
                // The save icon at index 3 is tinted when host.isHidden reports this post's id.
                View icon = helper.makeIcon(actionIcons[actionIndex],
                        actionIndex == 3 && host.isHidden(current.optString("id"))
                                ? 0xFFE4BD7C : 0xFFFFFFFF, 25);
                action.addView(icon, new LinearLayout.LayoutParams(helper.dpToPx(25), helper.dpToPx(25)));
                // Only react and comments can show a count; -1 for the other actions, or any
                // negative result from indexOfReaction, suppresses the label.
                int count = actionIndex == 0 ? host.indexOfReaction(current.optString("id"), "react")
                        : actionIndex == 1 ? host.indexOfReaction(current.optString("id"), "comments") : -1;
                if (count >= 0) action.addView(helper.makeLabel(String.valueOf(count), 12, 0xFFFFFFFF, 400));
                action.setOnClickListener(new ClickActionListener(helper, type, current, 1));
                action.setPadding(helper.dpToPx(3), helper.dpToPx(7), helper.dpToPx(3), helper.dpToPx(7));
                rail.addView(action, new LinearLayout.LayoutParams(helper.dpToPx(46), -2));
                // Spacers go between actions only, not after the last one.
                if (actionIndex < actionTypes.length - 1) {
                    helper.addSpacer(rail, 10);
                }
            }
            FrameLayout.LayoutParams railLayout = new FrameLayout.LayoutParams(
                    helper.dpToPx(48), -2, Gravity.BOTTOM | Gravity.RIGHT);
            railLayout.setMargins(0, 0, helper.dpToPx(8), helper.dpToPx(122));
            container.addView(rail, railLayout);
            LinearLayout desktopControls = helper.createColumn();
            desktopControls.setTag("web-reels-arrows");
            desktopControls.setGravity(Gravity.CENTER);
            View previous = helper.makeImageButton(helper.localize("السابق", "Previous", "Précédent"),
                    R.drawable.web77_reels_up, 0xFFEFF8F5, 42, 23, 0xFF23403B);
            previous.setTag("web-reels-previous");
            // Previous is disabled and faded to 30% on the first reel and next on the last; with a
            // single reel both are.
            previous.setEnabled(index[0] > 0);
            previous.setAlpha(previous.isEnabled() ? 1.0F : 0.3F);
            previous.setOnClickListener(new ConsumerClickListener(callbacks, 0));
            desktopControls.addView(previous, new LinearLayout.LayoutParams(helper.dpToPx(42), helper.dpToPx(42)));
            helper.addSpacer(desktopControls, 12);
            View next = helper.makeImageButton(helper.localize("التالي", "Next", "Suivant"),
                    R.drawable.web77_reels_down, 0xFFEFF8F5, 42, 23, 0xFF23403B);
            next.setTag("web-reels-next");
            next.setEnabled(index[0] < reels.size() - 1);
            next.setAlpha(next.isEnabled() ? 1.0F : 0.3F);
            next.setOnClickListener(new ConsumerClickListener(callbacks, 1));
            desktopControls.addView(next, new LinearLayout.LayoutParams(helper.dpToPx(42), helper.dpToPx(42)));
            helper.addSpacer(desktopControls, 12);
            // The counter is one-based: index 0 of 5 reels shows 1 / 5.
            TextView counter = helper.makeLabel((index[0] + 1) + " / " + reels.size(),
                    11, 0xFFACC9C0, 400);
            counter.setGravity(Gravity.CENTER);
            desktopControls.addView(counter);
            // The arrow column is shown only when the screen is wider than 760 dp; otherwise it is
            // GONE and takes no space.
            desktopControls.setVisibility(android.getResources().getConfiguration().screenWidthDp > 760
                    ? View.VISIBLE : View.GONE);
            FrameLayout.LayoutParams controlsLayout = new FrameLayout.LayoutParams(
                    helper.dpToPx(42), -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            controlsLayout.setMargins(0, 0, helper.dpToPx(14), 0);
            container.addView(desktopControls, controlsLayout);
        }
    }
