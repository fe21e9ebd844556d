/*
 * Runs one of many small UI and background actions, chosen by an integer opcode, with up to three
 * untyped arguments that each case casts back to the types it expects. Instances are posted to a
 * handler, an executor or runOnUiThread, and several cases chain by posting a new instance with a
 * follow-up opcode: worker cases 12, 18 and 25 hand their results to UI cases 13, 19 and 23. State
 * is shared through the activity, comments view or notifications panel passed in, and
 * single-element arrays act as mutable cells shared with the code that built the task. Opcode 29
 * and any other unmatched value fall to the default scheduling branch.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import app.text.TextUtil;
import app.util2.AppBridge;
import app.state.AppState;
import app.auth.BundleFactory;

import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.NativeLiveActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BitmapPostTask implements Runnable {

    /**
     * The arguments are stored untyped, so a wrong argument order or type is not caught here and
     * only throws ClassCastException when run() reaches the matching case.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Picks the case label in run(); the same three fields mean different things for each opcode.
     */
    public final int opcode;
    /**
     * Told the outcome of the default scheduling branch; null for the other opcodes.
     */
    public final ScheduleCallback callback;

    public BitmapPostTask(Object first, Object second, Object third, int opcode) {
        this.opcode = opcode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.callback = null;
    }

    // Event scheduling task (opcode 29).
    public BitmapPostTask(n0.a_2 dispatcher, i0.i_2 payload, ScheduleCallback callback, i0.h_2 handler) {
        // There is no case 29, so run() sends this instance to the default branch, which reads the
        // handler from third and reports to callback.
        this.opcode = 29;
        this.first = dispatcher;
        this.second = payload;
        this.third = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
    
        switch (opcode) {
        case 0: {
            VideoView[] players = (VideoView[]) first;
            DetachSafeVideoView video = (DetachSafeVideoView) second;
            ImageButton button = (ImageButton) third;
            // players[0] is a shared cell naming the current video; a task still queued for a
            // video that has since been replaced does nothing.
            if (players[0] != video) {
                return;
            }
            // Toggles playback, and the overlay button is shown only while the video is paused.
            if (video.isPlaying()) {
                video.pause();
                button.setVisibility(View.VISIBLE);
            } else {
                video.start();
                button.setVisibility(View.GONE);
            }
            return;
        }

        case 1: {
            MainActivity app = (MainActivity) first;
            LinearLayout tabsView = (LinearLayout) second;
            int[] active = (int[]) third;
            // active[0] holds the selected index, and each tab must have a TextView as child 0 and
            // an indicator view as child 1. For example, with three tabs and active[0] = 2, tab 2
            // gets bold accent text with an accent indicator, while tabs 0 and 1 get muted, normal
            // text and a transparent indicator.
            for (int index = 0; index < tabsView.getChildCount(); index++) {
                LinearLayout tab = (LinearLayout) tabsView.getChildAt(index);
                TextView text = (TextView) tab.getChildAt(0);
                text.setTextColor(index == active[0] ? app.accentColor : app.mutedColor);
                text.setTypeface(app.typeface, index == active[0] ? Typeface.BOLD : Typeface.NORMAL);
                tab.getChildAt(1).setBackgroundColor(index == active[0] ? app.accentColor : Color.TRANSPARENT);
                tab.setSelected(index == active[0]);
            }
            return;
        }

        case 2: {
            MainActivity app = (MainActivity) first;
            boolean[] primaryLoaded = (boolean[]) second;
            LinearLayout primaryCard = (LinearLayout) third;
            // The flag is set before loading starts, so a second run of this task, even a
            // re-entrant one, never builds the panel twice.
            if (primaryLoaded[0]) {
                return;
            }
            primaryLoaded[0] = true;
            HubPanels panels = new HubPanels(new WeTalkHelper(0, app));
            // The new panel is stored on the activity so that other code can reach it; the header
            // flag must be set before loadSection runs.
            app.primaryTask = panels;
            panels.headerShown = true;
            panels.loadSection(primaryCard, "socialExtras");
            return;
        }

        case 3: {
            MainActivity app = (MainActivity) first;
            CheckBox ageConsent = (CheckBox) second;
            TextView status = (TextView) third;
            // Consent is checked first, so the status line asks for it even when sign-in is not
            // configured.
            if (!ageConsent.isChecked()) {
                status.setText(app.localize("يرجى تأكيد العمر والموافقة على الشروط والخصوصية", "Confirm your age and accept the terms and privacy policy", "Confirmez votre âge et acceptez les conditions et la confidentialité"));
                return;
            }
            // compactMode works as an in-progress flag shared with cases 4 and 13; while it is
            // set, further taps are ignored.
            if (app.compactMode) {
                return;
            }
            // getIdentifier returns 0 when no such string resource exists, and an empty value is
            // treated the same way, so sign-in never starts without a client id.
            int clientId = app.getResources().getIdentifier("default_web_client_id", "string", app.getPackageName());
            if (clientId == 0 || app.getString(clientId).isEmpty()) {
                status.setText(app.localize("دخول Google قيد الإعداد", "Google sign-in is being configured", "Connexion Google en cours de configuration"));
                return;
            }
            // The flag is raised before the call, and the catch below lowers it again only if the
            // sign-in start throws a RuntimeException synchronously.
            app.compactMode = true;
            try {
                app.cancelSignal = BundleFactory.startGoogleSignIn(app, app.getString(clientId), new AppState(app, status, 4));
            } catch (RuntimeException error) {
                app.compactMode = false;
                status.setText(app.authErrorMessage(error));
            }
            return;
        }

        case 4: {
            MainActivity app = (MainActivity) first;
            EditText emailInput = (EditText) second;
            TextView status = (TextView) third;
            // This shares the same in-progress flag as the sign-in button, so an email request and
            // a sign-in request never overlap.
            if (app.compactMode) {
                return;
            }
            String email = TextUtil.getTrimmedText(emailInput);
            if (!AppState.isValidEmail(email)) {
                status.setText(app.localize("أدخل بريدك الإلكتروني أولًا", "Enter your email first", "Saisissez d’abord votre e-mail"));
                return;
            }
            // The flag is raised on the UI thread before the request goes to the executor, so a
            // double tap cannot queue a second request.
            app.compactMode = true;
            app.executor.execute(new TextUpdateTask(app, email, status));
            return;
        }

        case 5: {
            MainActivity app = (MainActivity) first;
            JSONObject placeholder = (JSONObject) second;
            JSONArray collections = (JSONArray) third;
            String saveId = placeholder.optString("id");
            List<String> collectionIds = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            // Position 0 is the "no collection" choice with an empty id, so labels and
            // collectionIds stay aligned and the list position reported by the dialog indexes
            // collectionIds directly.
            collectionIds.add("");
            labels.add(app.localize("بدون مجموعة", "No collection", "Sans collection"));
            for (int i = 0; i < collections.length(); i++) {
                JSONObject collection = collections.optJSONObject(i);
                // Only entries owned by the current user with kind saved_collection are offered.
                // For example, two matching entries give a three-item list: the empty choice plus
                // two target ids.
                if (collection != null && collection.optString("actor").equals(app.currentUserId) && collection.optString("kind").equals("saved_collection")) {
                    collectionIds.add(collection.optString("target"));
                    labels.add(collection.optString("value"));
                }
            }
            new AlertDialog.Builder(app)
                .setTitle(app.localize("نقل المحفوظ", "Move saved item", "Déplacer l’élément"))
                .setItems(labels.toArray(new String[0]), new DialogClickListener3(app, saveId, collectionIds, 3))
                .show();
            return;
        }

        case 6: {
            MainActivity app = (MainActivity) first;
            EditText newEmail = (EditText) second;
            EditText newPhone = (EditText) third;
            // Sends the raw, untrimmed field text; the same MainActivityTask2 mode 29 callback is
            // used by the preferences action below.
            app.performAction(MainActivity.jsonOf("op", "contact", "email", newEmail.getText().toString(), "phone", newPhone.getText().toString()), new MainActivityTask2(app, 29));
            return;
        }

        case 7: {
            MainActivity app = (MainActivity) first;
            CheckBox messageBox = (CheckBox) second;
            CheckBox interactionBox = (CheckBox) third;
            app.performAction(MainActivity.jsonOf("op", "preferences", "messages", messageBox.isChecked(), "interactions", interactionBox.isChecked()), new MainActivityTask2(app, 29));
            return;
        }

        case 8: {
            EditText input = (EditText) first;
            String expected = (String) second;
            AlertDialog dialog = (AlertDialog) third;
            // The input is trimmed but the match is exact and case-sensitive; on any mismatch the
            // dialog stays open.
            if (input.getText().toString().trim().equals(expected)) {
                dialog.dismiss();
            }
            return;
        }

        case 9: {
            AlertDialog dialog = (AlertDialog) first;
            Consumer<JSONObject> success = (Consumer<JSONObject>) second;
            JSONObject response = (JSONObject) third;
            // The dialog is dismissed before the consumer runs, so the consumer never sees it
            // still on screen.
            dialog.dismiss();
            success.accept(response);
            return;
        }

        case 10: {
            MainActivity app = (MainActivity) first;
            LinearLayout cardsView = (LinearLayout) second;
            JSONObject data = (JSONObject) third;
            // The dialog reports the tapped position, so reordering these labels changes which
            // action each position triggers in DialogClickListener3 mode 0.
            String[] options = {app.localize("المنشورات", "Posts", "Publications"), app.localize("الصور", "Photos", "Photos"), app.localize("حول", "About", "À propos"), app.localize("حظر / إلغاء الحظر", "Block / unblock", "Bloquer / débloquer"), app.localize("إبلاغ", "Report", "Signaler")};
            new AlertDialog.Builder(app).setItems(options, new DialogClickListener3(app, cardsView, data, 0)).show();
            return;
        }

        case 11: {
            TextWatcherAdapter watcher = (TextWatcherAdapter) first;
            SectionLayout composer = (SectionLayout) second;
            Runnable[] callbacks = (Runnable[]) third;
            // The callback runs only while the news tab is current, the composer is still
            // attached, and the shared cell holds a callback.
            if (watcher.activity.currentTab.equals("news") && composer.getParent() != null && callbacks[0] != null) {
                callbacks[0].run();
            }
            return;
        }

        case 12: {
            AppState signInRunnable = (AppState) first;
            String verificationId = (String) second;
            TextView statusView = (TextView) third;
            MainActivity app = (MainActivity) signInRunnable.activity;
            Exception error = null;
            // Any exception is captured instead of thrown, and a null error tells case 13 that
            // verification succeeded.
            try {
                app.appState.verifySignIn(verificationId, app.languageCode);
            } catch (Exception exception) {
                error = exception;
            }
            Exception signInError = error;
            // The result is handed to the main handler because case 13 touches views and activity
            // state.
            app.mainHandler.post(new BitmapPostTask(signInRunnable, signInError, statusView, 13));
            return;
        }

        case 13: {
            AppState signInError = (AppState) first;
            Exception error = (Exception) second;
            TextView statusView = (TextView) third;
            MainActivity app = (MainActivity) signInError.activity;
            // The in-progress flag is cleared before the lifecycle check, so it is reset even when
            // the activity is closing and the result is thrown away.
            app.compactMode = false;
            if (app.isFinishing() || app.isDestroyed()) {
                return;
            }
            if (error != null) {
                statusView.setText(app.authErrorMessage(error));
            } else {
                // The counter and tab are changed before loadUserSpace so that the reload opens on
                // the feed.
                app.sessionGeneration++;
                app.currentTab = "feed";
                app.loadUserSpace();
            }
            return;
        }

        case 14: {
            CommentEditor view = (CommentEditor) first;
            JSONObject replyTarget = (JSONObject) second;
            String threadKey = (String) third;
            // A stale tap on a view that is no longer active changes nothing.
            if (!view.isActiveView()) {
                return;
            }
            MainActivity app = view.activity;
            // pendingLoads records the thread key being replied to per entity, and commentCounts
            // gets the reply target's own name, falling back to the profile name of its owner.
            app.pendingLoads.put(view.entityId, threadKey);
            app.commentCounts.put(view.entityId, replyTarget.optString("name", app.findProfile(replyTarget.optString("owner")).optString("name")));
            view.updateInputHint();
            View inputView = view.draftInput;
            inputView.requestFocus();
            // getSystemService may return null, and in that case focus is still moved but no
            // keyboard is requested.
            InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }

        case 15: {
            CommentEditor app = (CommentEditor) first;
            JSONObject comment = (JSONObject) second;
            EditText editedText = (EditText) third;
            // The edited body is trimmed before it is submitted as an edit action.
            app.submitCommentAction(comment, "edit", MainActivity.jsonOf("body", TextUtil.getTrimmedText(editedText)));
            return;
        }

        case 16: {
            CommentEditor view = (CommentEditor) first;
            String replyId = (String) second;
            String threadKey = (String) third;
            EditText field = view.draftInput;
            String entityId = view.entityId;
            String ownerId = view.currentUserId;
            MainActivity app = view.activity;
            String currentUserId = app.currentUserId;
            HashMap<String, String> pending = app.pendingLoads;
            // The task does nothing if the view was opened for a user other than the one now
            // signed in.
            if (!ownerId.equals(currentUserId)) {
                return;
            }
            // The draft is cleared only if it still equals replyId, and the pending reply is
            // dropped only if it still points at this threadKey, so a newer reply target chosen
            // since then survives.
            if (field.getText().toString().trim().equals(replyId)) {
                field.setText("");
                app.avatarCache.remove(entityId);
                if (pending.getOrDefault(entityId, "").equals(threadKey)) {
                    pending.remove(entityId);
                    app.commentCounts.remove(entityId);
                    view.updateInputHint();
                }
            }
            CommentsRefreshTask reloadComments = new CommentsRefreshTask(view);
            CommentsRefreshTask clearPendingReply = new CommentsRefreshTask(view);
            // The refresh runs whether or not the draft matched.
            app.uploadMedia(reloadComments, clearPendingReply);
            return;
        }

        case 17: {
            CommentEditor commentsView = (CommentEditor) first;
            TextView textView = (TextView) second;
            String sourceText = (String) third;
            commentsView.activity.toggleTranslation(textView, sourceText, "comment");
            return;
        }

        case 18: {
            NativeAuthHandler auth = (NativeAuthHandler) first;
            String sessionTicket = (String) second;
            String completionCallback = (String) third;
            List<String> setCookie;
            // This runs off the UI thread; any failure turns into a null result, which case 19
            // reports as a failed sign-in.
            try {
                setCookie = NativeAuthHandler.exchangeTicket(sessionTicket, completionCallback);
            } catch (Exception error) {
                setCookie = null;
            }
            List<String> exchangedCookies = setCookie;
            auth.activity.runOnUiThread(new BitmapPostTask(auth, completionCallback, exchangedCookies, 19));
            return;
        }

        case 19: {
            NativeAuthHandler auth = (NativeAuthHandler) first;
            String completionCallback = (String) second;
            List<String> setCookie = (List<String>) third;
            Activity host = auth.activity;
            Context context = auth.activity;
            // Every exit path below resets inFlight, so a new sign-in attempt can start after any
            // outcome.
            if (host.isFinishing() || host.isDestroyed()) {
                auth.inFlight = false;
                return;
            }
            SharedPreferences pkce = context.getSharedPreferences("native-auth-pkce", Context.MODE_PRIVATE);
            // The verifier passed along must still equal the stored one; if the stored value was
            // replaced or removed (null never matches), the result is dropped silently.
            if (!completionCallback.equals(pkce.getString("verifier", null))) {
                auth.inFlight = false;
                return;
            }
            if (setCookie == null || setCookie.isEmpty()) {
                auth.inFlight = false;
                Toast.makeText(context, "تعذّر إكمال تسجيل الدخول. أعد المحاولة من التطبيق.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                String sessionCookie = null;
                // The first cookie that yields a session token wins, and the rest are ignored.
                for (String cookie : setCookie) {
                    sessionCookie = WeTalkHelper.extractSessionToken(cookie);
                    if (sessionCookie != null) {
                        break;
                    }
                }
                if (sessionCookie == null) {
                    throw new IOException("missing_session");
                }
                new WeTalkHelper(host).saveSession(sessionCookie);
                // The stored verifier is cleared only after saveSession succeeds; on any exception
                // it is left in place.
                context.getSharedPreferences("native-auth-pkce", Context.MODE_PRIVATE).edit().clear().apply();
                auth.inFlight = false;
                // inFlight is reset before the session callback runs, so that callback may start a
                // new flow.
                auth.session.run();
            } catch (Exception error) {
                auth.inFlight = false;
                Toast.makeText(context, "تعذّر حفظ جلسة الدخول. أعد المحاولة.", Toast.LENGTH_LONG).show();
            }
            return;
        }

        case 20: {
            NativeCallActivity call = (NativeCallActivity) first;
            String loadedAvatarUrl = (String) second;
            Bitmap bitmap = (Bitmap) third;
            // The image is applied only if the call screen is still open and its avatar URL has
            // not changed since the load began.
            if (!call.isFinished && call.avatarUrl.equals(loadedAvatarUrl)) {
                call.avatarView.setImageBitmap(bitmap);
                call.avatarView.setVisibility(View.VISIBLE);
            }
            return;
        }

        case 21: {
            double[] latLon = (double[]) first;
            String placeName = (String) second;
            WeTalkHelper helper = (WeTalkHelper) third;
            String mapUrl;
            // Valid coordinates give a geo URI with a labeled query. For example, {30.0, 31.2} and
            // the name "Cairo Tower" give "geo:30.0,31.2?q=30.0,31.2(Cairo%20Tower)". Otherwise a
            // web search by name is opened.
            if (MapUtils.isValidCoordinate(latLon[0], latLon[1])) {
                mapUrl = "geo:" + latLon[0] + "," + latLon[1]
                    + "?q=" + latLon[0] + "," + latLon[1] + "(" + Uri.encode(placeName) + ")";
            } else {
                mapUrl = "https://www.openstreetmap.org/search?query=" + Uri.encode(placeName);
            }
            MapUtils.openMap(helper, mapUrl);
            return;
        }

        case 22: {
            AlertDialog dialog = (AlertDialog) first;
            TextView messageText = (TextView) second;
            WeTalkHelper helper = (WeTalkHelper) third;
            // The message is written only while the dialog is showing, so a late failure after the
            // dialog closes is ignored.
            if (dialog.isShowing()) {
                messageText.setText(MapUtils.localize(
                    helper,
                    "تعذر تحميل بعض أجزاء الخريطة. أعد المحاولة أو افتح الخرائط.",
                    "Some map tiles failed. Retry or open maps.",
                    "Certaines tuiles sont indisponibles. Réessayez ou ouvrez les cartes."
                ));
            }
            return;
        }

        case 23: {
            NativeLiveActivity app = (NativeLiveActivity) first;
            LiveBroadcast broadcast = (LiveBroadcast) second;
            Exception error = (Exception) third;
            // The stream is stopped only if the activity is alive, still recording, and this
            // broadcast is still the current one; errors from an older broadcast are ignored.
            if (!app.isDestroyed && app.isRecording && app.cleanupTask == broadcast) {
                app.stopStream(app.localize("توقف البث: ", "Stream stopped: ", "Direct arrêté : ") + app.describeError(error));
            }
            return;
        }

        case 24: {
            AppBridge task = (AppBridge) first;
            String frameKey = (String) second;
            ImageView targetView = (ImageView) third;
            NativeLiveActivity app = (NativeLiveActivity) task.target;
            try {
                // Fetch and decode run off the UI thread; decodeByteArray returns null for bytes
                // it cannot decode, and then nothing is cached or posted.
                byte[] jpeg = app.authHolder.fetchBytes(frameKey);
                Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (decoded != null && !app.isDestroyed) {
                    // The frame is cached before the UiTask2 mode 11 post, which hands the bitmap
                    // to the main thread for display.
                    app.frameCache.put(frameKey, decoded);
                    app.mainHandler.post(new UiTask2(task, frameKey, targetView, decoded, 11));
                }
            } catch (Exception ignored) {
            }
            return;
        }

        case 25: {
            RecordingSessionCallback recordingSession = (RecordingSessionCallback) first;
            LiveBroadcast broadcast = (LiveBroadcast) second;
            File tempFile = (File) third;
            NativeLiveActivity app = recordingSession.activity;
            // The recorder's temp file is tailed while it grows; offset counts the bytes already
            // uploaded.
            try (RandomAccessFile stream = new RandomAccessFile(tempFile, "r")) {
                long offset = 0L;
                // The loop ends quietly once publishing or recording stops, the activity is
                // destroyed, or a newer broadcast replaces this one.
                while (app.isPublishing && app.isRecording && app.cleanupTask == broadcast && !app.isDestroyed) {
                    long available = stream.length() - offset;
                    // A backlog of more than 10485760 bytes (10 MiB) that has been written but not
                    // yet sent ends the stream as too slow.
                    if (available > 10485760L) {
                        throw new IOException(app.localize("الاتصال أبطأ من سرعة البث", "Connection too slow for this stream", "Connexion trop lente pour ce direct"));
                    }
                    if (available <= 0) {
                        // With no new data, the stream fails once more than 12 seconds have passed
                        // since elapsedBase, which is reset after each upload.
                        if (SystemClock.elapsedRealtime() - app.elapsedBase > 12_000) {
                            throw new IOException(app.localize("لم ينتج المسجل فيديو قابلًا للبث", "Recorder did not produce streamable video", "L’encodeur n’a pas produit de vidéo diffusable"));
                        }
                    } else {
                        // Chunks are capped at 524288 bytes. For example, with 700000 bytes
                        // available, this pass sends 524288 bytes and the next pass sends the
                        // remaining 175712.
                        int chunkSize = (int) Math.min(available, 512 * 1_024);
                        byte[] chunk = new byte[chunkSize];
                        stream.seek(offset);
                        stream.readFully(chunk);
                        // State is checked again after the blocking read, so a chunk is never
                        // uploaded after the stop.
                        if (!app.isPublishing || !app.isRecording) {
                            break;
                        }
                        broadcast.uploadChunk(chunk);
                        offset += chunkSize;
                        app.elapsedBase = SystemClock.elapsedRealtime();
                        // Once data is flowing, the broadcast must reach the "live" state within
                        // 20 seconds of lastStartTime.
                        if (!"live".equals(broadcast.state) && SystemClock.elapsedRealtime() - app.lastStartTime > 20_000) {
                            throw new IOException(app.localize("لم يجهز الخادم الفيديو في الوقت المحدد", "Server did not prepare the stream in time", "Le serveur n’a pas préparé le direct à temps"));
                        }
                    }
                    // A 250 ms pause between passes bounds how often the file is polled.
                    Thread.sleep(250);
                }
            } catch (Exception streamError) {
                // Any failure, including the timeouts above, is reported through case 23 on the
                // main thread, which ignores it if this broadcast is no longer current.
                app.mainHandler.post(new BitmapPostTask(app, broadcast, streamError, 23));
            } finally {
                // abort runs on every exit, including a normal stop.
                broadcast.abort();
            }
            return;
        }

        case 26: {
            NotificationsPanel panelView = (NotificationsPanel) first;
            String operation = (String) second;
            String noticeId = (String) third;
            LinkedHashMap<String, JSONObject> visibleNotices = panelView.itemsById;
            // "hide" removes the notice from the visible list; any other operation sets seen to 0
            // for "unread" and 1 otherwise, on the single matching id or on every notice for
            // "readAll".
            if (operation.equals("hide")) {
                visibleNotices.remove(noticeId);
            } else {
                for (JSONObject notice : visibleNotices.values()) {
                    if (operation.equals("readAll") || notice.optString("id").equals(noticeId)) {
                        try {
                            notice.put("seen", !operation.equals("unread") ? 1 : 0);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // The same change is applied to the notices stored on the current user, but there
            // "hide" sets dismissed to 1 instead of removing the entry.
            MainActivity app = (MainActivity) panelView.host.target;
            JSONArray notices = app.currentUser.optJSONArray("notices");
            if (notices != null) {
                for (int index = 0; index < notices.length(); index++) {
                    JSONObject notice = notices.optJSONObject(index);
                    if (notice != null && (operation.equals("readAll") || notice.optString("id").equals(noticeId))) {
                        try {
                            if (operation.equals("hide")) {
                                notice.put("dismissed", 1);
                            } else {
                                notice.put("seen", !operation.equals("unread") ? 1 : 0);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // The unread count is recomputed before rendering so that the badge and list agree,
            // and then the page is reloaded.
            panelView.unreadCount = panelView.countUnread();
            panelView.renderList();
            panelView.loadPage(false, true);
            return;
        }

        case 27: {
            NotificationsPanel panelView = (NotificationsPanel) first;
            CheckBox messageBox = (CheckBox) second;
            CheckBox interactionBox = (CheckBox) third;
            // Only the in-memory preferences on the current user are replaced here; a failing put
            // is ignored.
            try {
                ((MainActivity) panelView.host.target).currentUser.put(
                    "preferences",
                    NotificationsPanel.jsonOf("messages", messageBox.isChecked(), "interactions", interactionBox.isChecked())
                );
            } catch (Exception ignored) {
            }
            return;
        }

        case 28: {
            NotificationsPanel panelView = (NotificationsPanel) first;
            JSONObject notice = (JSONObject) second;
            String noticeId = (String) third;
            WeTalkHelper host = panelView.host;
            try {
                // The tapped notice is marked seen both in the panel and in the current user's
                // copy before any navigation happens.
                notice.put("seen", 1);
            } catch (Exception ignored) {
            }
            panelView.unreadCount = panelView.countUnread();
            MainActivity app = (MainActivity) host.target;
            String notices = "notices";
            JSONArray allNotices = app.currentUser.optJSONArray(notices);
            if (allNotices != null) {
                for (int index = 0; index < allNotices.length(); index++) {
                    JSONObject nextNotice = allNotices.optJSONObject(index);
                    if (nextNotice != null && noticeId.equals(nextNotice.optString("id"))) {
                        try {
                            nextNotice.put("seen", 1);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            panelView.renderList();
            panelView.emptyAction.run();
            String kind = notice.optString("kind");
            // Routing order: page invites go to pages; message-kind notices, or non-admin notices
            // whose body contains the given Arabic word, open the thread with the actor.
            if (kind.equals("page_invite")) {
                panelView.openTarget("pages", "");
                return;
            }
            String body = "body";
            if (kind.equals("message") || (!kind.equals("admin") && notice.optString(body).contains("رسالة"))) {
                panelView.openTarget("thread", notice.optString("actor"));
                return;
            }
            // The target id falls back to context_id; with neither, admin notices open the notices
            // list and others open friends.
            String targetId = notice.optString("target");
            if (targetId.isEmpty()) {
                targetId = notice.optString("context_id");
            }
            if (targetId.isEmpty()) {
                panelView.openTarget(kind.equals("admin") ? notices : "friends", "");
                return;
            }
            // A cached entity with a matching id is opened directly, and the first match wins.
            JSONArray entities = app.currentUser.optJSONArray("entities");
            JSONObject cachedEntity = null;
            if (entities != null) {
                for (int index = 0; index < entities.length(); index++) {
                    JSONObject entity = entities.optJSONObject(index);
                    if (entity != null && targetId.equals(entity.optString("id"))) {
                        cachedEntity = entity;
                        break;
                    }
                }
            }
            if (cachedEntity != null) {
                panelView.openNotification(cachedEntity);
                return;
            }
            // The request id and user are captured before the request goes out and are handed to
            // DeferredRequest mode 3 with the entity lookup.
            int generation = panelView.requestId;
            String userId = panelView.currentUser;
            panelView.setStatus(panelView.localize("جارٍ فتح المحتوى…", "Opening content…", "Ouverture du contenu…"));
            host.dispatchEvent("/api/community?op=entity&id=" + Uri.encode(targetId), null, new DeferredRequest(panelView, generation, userId, 3));
            return;
        }

        default: {
            // Hands the event to its registered transport backend and queues it.
            n0.a_2 dispatcher = (n0.a_2) first;
            i0.i_2 payload = (i0.i_2) second;
            i0.h_2 handler = (i0.h_2) third;
            // The string in payload.a is the key for the lookup below and is also used in the
            // warning text.
            String transport = payload.a;
            try {
                j0.e_2 provider = dispatcher.c.a(transport);
                // If the lookup finds nothing, a warning is logged, the event is not scheduled and
                // the callback gets the error.
                if (provider == null) {
                    String msg = "Transport backend '" + transport + "' is not registered";
                    n0.a_2.f.warning(msg);
                    callback.onSchedule(new IllegalArgumentException(msg));
                } else {
                    i0.h_2 adapted = ((g0.c_2) provider).a(handler);
                    q0.c_2 scheduler = dispatcher.e;
                    ((p0.h_2) scheduler).f(new EventTask(dispatcher, payload, adapted, 6));
                    callback.onSchedule(null);
                }
            } catch (Exception e) {
                // Any exception, including a ClassCastException from the casts above, is logged,
                // the event is dropped and the callback gets the exception.
                n0.a_2.f.warning("Error scheduling event " + e.getMessage());
                callback.onSchedule(e);
            }
            return;
        }
        }
    }
}
