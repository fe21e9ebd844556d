/*
 * Builds the inline comment section for one entity: a thread list, a reply bar and a composer, all
 * stacked inside this vertical layout. rebuildComments redraws every row from the activity's
 * "comments" data. The per-comment mode, edit text and report choices live in activity.draftState
 * under stateKey keys, while errors, notices and pendingIds are kept locally and read back on each
 * rebuild. Actions that change state (setCommentMode, clearCommentState) write that state first
 * and then call rebuildComments. Network work (performAction, submitCommentAction, startLoading)
 * is guarded by isActiveView or isInteractive and runs through the activity's background helpers
 * with snapshot values for the callbacks.
 */
package app.ui;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.text.TaskRunnable;
import app.text.TextUtil;

import com.draverio.app.MainActivity;
import com.draverio.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One instance serves one entity; it tags itself "inline-comments-<entityId>" so the activity's
 * content root can find it, and isActiveView relies on that tag to tell whether this instance is
 * still the live one.
 */
public final class CommentEditor extends LinearLayout {

    public final MainActivity activity;
    /**
     * Read from the entity's "id" and used in every tag and state key, so editors for different
     * entities never share views or draftState entries.
     */
    public final String entityId;
    /**
     * Captured once at construction; isActiveView compares it with the activity's current value,
     * so this editor stops accepting actions once that value changes.
     */
    public final String currentUserId;
    public final LinearLayout commentList;
    public final LinearLayout replyBar;
    public final TextView replyLabel;
    public final EditText draftInput;

    public static final int DEFAULT_FLAG = 0;
    /**
     * Comment ids with a submitCommentAction request started; while an id is here, buildCommentRow
     * disables its row and both setCommentMode and submitCommentAction ignore it.
     */
    public final HashSet pendingIds = new HashSet();
    /**
     * Comment id to message text, shown under the bubble; filled by a failed edit check, and
     * dropped when a submit starts, when the mode changes or in clearCommentState.
     */
    public final HashMap errors = new HashMap();
    /**
     * Comment id to message text shown in the accent colour under the bubble; setCommentMode
     * clears the entry for the comment it switches.
     */
    public final HashMap notices = new HashMap();
    public final HashMap<String, JSONObject> drafts = new HashMap<>();
    /**
     * Cleared at the start of every rebuild; refreshCommentViews casts each value to
     * CommentReactionsView.
     */
    public final HashMap commentViews = new HashMap();
    /**
     * Ids for which performAction has already started a reaction request; a second performAction
     * for the same id returns early while the id is present.
     */
    public final HashSet submittedIds = new HashSet();
    /**
     * performAction removes the id from this set and from queuedIds when it starts a request.
     */
    public final HashSet updatingIds = new HashSet();
    public final HashSet queuedIds = new HashSet();
    /**
     * Incremented once per reaction request started; startLoading hands its current value to
     * CommentReactionsLoader.
     */
    public int pendingCount = 0;
    /**
     * Snapshotted by performAction and startLoading and passed to their callbacks along with the
     * rest of the request data.
     */
    public int generation = 0;
    /**
     * startLoading sets this before starting a CommentReactionsLoader and refuses to start another
     * while it is true.
     */
    public boolean loading = false;
    public final TaskRunnable reloadTask = new TaskRunnable(4, this);

    /**
     * Children are added in a fixed order: divider, comment list, reply bar, composer. The final
     * fields must all be assigned before the closing rebuildComments and updateInputHint calls,
     * because both of them read commentList, replyBar, replyLabel and draftInput.
     */
    public CommentEditor(MainActivity activity, JSONObject entity) {
        super(activity);
        this.activity = activity;
        this.entityId = entity.optString("id");
        this.currentUserId = activity.currentUserId;
        this.setOrientation(LinearLayout.VERTICAL);
        // Arabic gets right-to-left layout; every other language uses left-to-right.
        this.setLayoutDirection(activity.languageCode.equals("ar") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        this.setPadding(activity.dp(20), activity.dp(12), activity.dp(20), activity.dp(18));
        // This tag is what isActiveView looks up; if another editor for the same entity is added
        // under the content root, the lookup can return that one instead, and this instance then
        // counts as inactive.
        this.setTag("inline-comments-" + entityId);
        View divider = new View(activity);
        divider.setBackgroundColor(activity.dividerColor);
        this.addView(divider, new LayoutParams(-1, activity.dp(1)));
        commentList = activity.verticalLayout();
        this.addView(commentList);
        replyBar = activity.horizontalLayout();
        replyLabel = activity.textView("", 10, activity.accentColor);
        TextUtil.addViewWithWeight(0, -2, 1f, replyBar, replyLabel);
        replyBar.addView(activity.iconButton(activity.localized("إلغاء الرد", "Cancel reply", "Annuler la réponse"), R.drawable.wt_close, activity.mutedTextColor, new DeferredViewTask(this, 0)), new LayoutParams(activity.dp(24), activity.dp(28)));
        this.addView(replyBar);
        LinearLayout composer = activity.horizontalLayout();
        composer.setPadding(0, activity.dp(8), 0, 0);
        composer.addView(activity.avatarView(activity.userProfile(activity.currentUserId), 30));
        draftInput = activity.editText(activity.localized("اكتب تعليقًا لطيفًا…", "Write a kind comment…", "Écrire un gentil commentaire…"), false);
        draftInput.setTextSize(14f);
        draftInput.setTag("comment-draft-" + entityId);
        draftInput.setMinLines(1);
        draftInput.setMaxLines(4);
        draftInput.setBackground(activity.roundedBackground(activity.darkMode ? activity.inputColor : 0xFFF7F8F9, 20));
        draftInput.setPadding(activity.dp(13), activity.dp(9), activity.dp(13), activity.dp(9));
        // Same 2000-character ceiling that submitCommentAction checks for edits.
        draftInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
        // The composer draft is stored under the bare entity id, not under a "__comment:"
        // stateKey, so it never collides with per-comment state.
        draftInput.setText((CharSequence) activity.draftState.getOrDefault(entityId, ""));
        draftInput.addTextChangedListener(new TextChangeWatcher(0, this));
        draftInput.setMinimumHeight(activity.dp(40));
        draftInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Pairs with the send IME action set above, so the keyboard's send key is handled by the
        // listener rather than inserting a line.
        draftInput.setOnEditorActionListener(new EnterKeyListener(this, 2));
        LayoutParams draftParams = new LayoutParams(0, -2, 1f);
        draftParams.setMarginStart(activity.dp(9));
        draftParams.setMarginEnd(activity.dp(9));
        composer.addView(draftInput, draftParams);
        View sendButton = activity.sendButton(new DeferredViewTask(this, 2), activity.localized("إرسال التعليق", "Send comment", "Envoyer le commentaire"), false);
        sendButton.setTag("comment-send-" + entityId);
        // The runner holds the send button and is registered as a second text watcher, then run
        // once right away so whatever it derives from the input already applies to text restored
        // from draftState.
        TaskRunner updateTask = new TaskRunner(this, sendButton, 5);
        draftInput.addTextChangedListener(new TextChangeWatcher(1, updateTask));
        updateTask.run();
        composer.addView(sendButton, new LayoutParams(activity.dp(30), activity.dp(36)));
        this.addView(composer);
        // Fills the list before the hint update; the editor is usable as soon as the constructor
        // returns.
        rebuildComments();
        updateInputHint();
        addOnAttachStateChangeListener(new AttachStateListener(this));
    }

    /**
     * Accepts either JSON form of a flag: {"hidden":true} and {"hidden":1} both give true, while a
     * missing key gives false from both checks, and so does 0.
     */
    public static boolean isFlagSet(String key, JSONObject obj) {
        return obj.optBoolean(key) || obj.optInt(key) == 1;
    }

    /**
     * Depth-first over the whole subtree, so every button and input inside a row stops reacting;
     * nothing here re-enables views, and rows only come back enabled when rebuildComments creates
     * them again.
     */
    public static void disableRecursively(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                disableRecursively(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Removes the mode, the pending edit text and the report detail for the comment, plus its
     * error, then rebuilds so the row returns to plain view mode.
     */
    public final void clearCommentState(JSONObject entity) {
        String id = entity.optString("id");
        activity.draftState.remove(stateKey(id, "mode"));
        activity.draftState.remove(stateKey(id, "edit"));
        activity.draftState.remove(stateKey(id, "detail"));
        errors.remove(id);
        rebuildComments();
    }

    /**
     * Starts a reaction request. It is ignored when the editor is not interactive, when the
     * comment is hidden or deleted, when a request for the id is already recorded, or when the
     * action is not listed in MainActivity.reactionTypes.
     */
    public final void performAction(String action, JSONObject entity) {
        String id = entity.optString("id");
        if (!isInteractive() || CommentEditor.isFlagSet("hidden", entity) || CommentEditor.isFlagSet("deleted", entity) || submittedIds.contains(id) || !Arrays.asList(MainActivity.reactionTypes).contains(action)) {
            return;
        }
        pendingCount++;
        submittedIds.add(id);
        updatingIds.remove(id);
        queuedIds.remove(id);
        // Reaction views are refreshed before the request starts, so they read the updated sets
        // and count right away rather than after the response.
        refreshCommentViews();
        // The generation, comment id and action travel with the callback, so the result can be
        // tied to this request.
        int currentGeneration = generation;
        EventTask task = new EventTask(this, id, action, 5);
        DeferredRequest callback = new DeferredRequest(this, currentGeneration, id, 1);
        activity.runInBackground(task, callback);
    }

    /**
     * Primary buttons get a filled accent background; secondary ones get the chip background with
     * accent-coloured text. The tag lets rows and tests look the button up later.
     */
    public final TextView createActionButton(String text, String tag, Runnable click, boolean primary) {
        MainActivity activity = this.activity;
        TextView button = createLinkView(text, 10, primary ? -1 : activity.accentColor, click);
        button.setTag(tag);
        button.setGravity(Gravity.CENTER);
        button.setPadding(activity.dp(9), activity.dp(5), activity.dp(9), activity.dp(5));
        button.setBackground(activity.roundedBackground(primary ? activity.accentColor : activity.chipColor, 7));
        button.setMinimumHeight(activity.dp(30));
        return button;
    }

    public final boolean isActiveView() {
        // Both checks must pass: the signed-in user must be the one captured at construction, and
        // the tag lookup must return this exact instance, not another editor for the same entity.
        return currentUserId.equals(activity.currentUserId) && activity.contentRoot.findViewWithTag("inline-comments-" + entityId) == this;
    }

    /**
     * For example, entity "p7", comment "c3" and field "mode" give "__comment:p7:c3:mode". The
     * entity id is part of the key, so one comment id under two entities keeps separate state.
     */
    public final String stateKey(String commentId, String field) {
        return "__comment:" + entityId + ":" + commentId + ":" + field;
    }

    /**
     * Stricter than isActiveView: it also needs a window and a live activity. performAction and
     * startLoading use this check, while submitCommentAction and setCommentMode use only
     * isActiveView.
     */
    public final boolean isInteractive() {
        return isActiveView() && isAttachedToWindow() && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final String labelFor(String option) {
        MainActivity activity = this.activity;
        // "care" has its own localized label; every other option comes from the activity's
        // reactionLabel.
        return option.equals("care") ? activity.localized("أدعمه", "Care", "Solidaire") : activity.reactionLabel(option);
    }

    /**
     * Builds one comment row. rootId is the top-level comment of the thread and is handed to the
     * reply link, so replying to a reply still targets the root; isReply only shrinks the avatar
     * and the start margin.
     */
    public final LinearLayout buildCommentRow(JSONObject entity, String rootId, boolean isReply) {
        HashMap<String, String> errorMap = this.errors;
        String commentId = entity.optString("id");
        boolean isHidden = CommentEditor.isFlagSet("hidden", entity);
        boolean isDeleted = CommentEditor.isFlagSet("deleted", entity);
        // Ownership is an exact match of the stored owner id with the current user, and it decides
        // which of the edit, delete and report forms may appear.
        boolean isMine = currentUserId.equals(entity.optString("owner"));
        MainActivity activity = this.activity;
        LinearLayout row = activity.horizontalLayout();
        row.setGravity(Gravity.TOP);
        row.setTag("comment-row-" + commentId);
        LayoutParams rowParams = new LayoutParams(-1, -2);
        rowParams.topMargin = activity.dp(8);
        rowParams.bottomMargin = activity.dp(6);
        row.setLayoutParams(rowParams);
        JSONObject owner = activity.userProfile(entity.optString("owner"));
        int avatarSize = isReply ? 25 : 30;
        View avatar = activity.avatarView(owner, avatarSize);
        avatar.setOnClickListener(new ViewClickAction(this, entity, 4));
        row.addView(avatar);
        FrameLayout bubbleFrame = new FrameLayout(activity);
        bubbleFrame.setBackground(activity.roundedBackground(activity.darkMode ? activity.inputColor : 0xFFF7F8F9, 12));
        LinearLayout bubble = activity.verticalLayout();
        bubble.setPaddingRelative(activity.dp(10), activity.dp(8), activity.dp(40), activity.dp(8));
        // The name stored on the comment wins; the owner's profile name is used only when the
        // comment has none.
        TextView nameText = activity.textView(entity.optString("name", owner.optString("name")), 10, activity.textColor);
        nameText.setTypeface(activity.typeface, Typeface.BOLD);
        activity.applyVerifiedBadge(nameText, owner.optInt("verified") == 1);
        bubble.addView(nameText);
        // Empty, "edit", "report" or "delete", as written by setCommentMode; an empty value means
        // plain view mode.
        String mode = (String) activity.draftState.getOrDefault(stateKey(commentId, "mode"), "");
        // An "edit" mode on a comment that is not mine, or that is hidden or deleted, falls
        // through to view mode, so stale state never exposes the editor.
        if (mode.equals("edit") && isMine && !isHidden && !isDeleted) {
            // --- edit mode ---
            String id = entity.optString("id");
            EditText editInput = activity.editText(activity.localized("تعديل نص التعليق", "Edit comment text", "Modifier le texte du commentaire"), true);
            editInput.setTag("comment-edit-" + id);
            editInput.setTextSize(11f);
            editInput.setMinLines(2);
            editInput.setMaxLines(5);
            editInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
            // A previously typed edit in draftState wins over the stored body, so a rebuild does
            // not lose unsaved changes.
            editInput.setText((CharSequence) activity.draftState.getOrDefault(stateKey(id, "edit"), entity.optString("body")));
            editInput.addTextChangedListener(new FieldTextWatcher(this, id, 0));
            bubble.addView(editInput, new LayoutParams(-1, -2));
            LinearLayout editActions = activity.horizontalLayout();
            // The save task receives the EditText itself and reads its text when clicked, not at
            // build time.
            TextView saveButton = createActionButton(activity.localized("حفظ", "Save", "Enregistrer"), TextUtil.concat("comment-edit-save-", id), new BitmapPostTask(this, entity, editInput, 15), true);
            TextView cancelButton = createActionButton(activity.localized("إلغاء", "Cancel", "Annuler"), TextUtil.concat("comment-edit-cancel-", id), new JsonActionRunnable(this, entity, 1), false);
            LayoutParams saveParams = new LayoutParams(0, -2, 1f);
            saveParams.setMarginEnd(activity.dp(5));
            editActions.addView(saveButton, saveParams);
            TextUtil.addViewWithWeight(0, -2, 1f, editActions, cancelButton);
            bubble.addView(editActions);
        } else {
            // --- view mode ---
            String bodyText;
            // Hidden takes priority over deleted: a comment flagged both shows the hidden text.
            if (isHidden) {
                bodyText = activity.localized("أخفيت هذا التعليق عنك", "You hid this comment", "Vous avez masqué ce commentaire");
            } else if (isDeleted) {
                bodyText = activity.localized("تم حذف هذا التعليق", "This comment was deleted", "Ce commentaire a été supprimé");
            } else {
                bodyText = entity.optString("body");
            }
            TextView bodyView = activity.textView(bodyText, 11, isHidden || isDeleted ? activity.mutedTextColor : activity.textColor);
            bodyView.setTag("comment-text-" + commentId);
            bodyView.setTextDirection(1);
            bubble.addView(bodyView);
            if (!isHidden && !isDeleted) {
                if (CommentEditor.isFlagSet("edited", entity)) {
                    bubble.addView(activity.textView(activity.localized("تم التعديل", "Edited", "Modifié"), 8, activity.mutedTextColor));
                }
                bubble.addView(createLinkView(activity.localized("عرض الترجمة", "See translation", "Voir la traduction"), 8, activity.accentColor, new BitmapPostTask(this, bodyView, commentId, 17)));
            }
            // Unhiding is only offered while the comment still exists; a deleted and hidden
            // comment shows no button.
            if (isHidden && !isDeleted) {
                View undoButton = createLinkView(activity.localized("إظهار التعليق", "Show comment", "Afficher le commentaire"), 9, activity.accentColor, new JsonActionRunnable(this, entity, 3));
                undoButton.setTag("comment-unhide-" + commentId);
                bubble.addView(undoButton);
            }
            // Only other people's visible comments can show the report form, which matches the
            // owner check in submitCommentAction.
            if (mode.equals("report") && !isMine && !isHidden && !isDeleted) {
                String commentIdVal = entity.optString("id");
                String[] reportCodes = {"spam", "harassment", "hate", "violence", "other"};
                String[] reportLabels = {activity.localized("رسائل مزعجة أو احتيال", "Spam or scam", "Spam ou arnaque"), activity.localized("تنمر أو مضايقة", "Bullying or harassment", "Harcèlement"), activity.localized("خطاب كراهية", "Hate speech", "Discours haineux"), activity.localized("عنف أو تهديد", "Violence or threats", "Violence ou menaces"), activity.localized("سبب آخر", "Other reason", "Autre motif")};
                bubble.addView(activity.textView(activity.localized("سبب البلاغ", "Report reason", "Motif du signalement"), 9, activity.mutedTextColor));
                Spinner reasonSpinner = new Spinner(activity);
                reasonSpinner.setTag("comment-report-reason-" + commentIdVal);
                reasonSpinner.setAdapter(new SwitchableSpinnerAdapter(activity, activity, reportLabels, 0));
                // The saved value is a reason code, not a label, and defaults to "spam". For
                // example, a saved "hate" selects index 2; an unknown code matches nothing and the
                // spinner keeps its default position.
                String currentRaw = (String) activity.draftState.getOrDefault(stateKey(commentIdVal, "reason"), "spam");
                for (int i = 0; i < reportCodes.length; i++) {
                    if (reportCodes[i].equals(currentRaw)) {
                        reasonSpinner.setSelection(i);
                    }
                }
                // The listener gets the code array, so a selection is stored as a code such as
                // "violence", independent of the display language.
                reasonSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, commentIdVal, reportCodes, 1));
                bubble.addView(reasonSpinner, new LayoutParams(-1, activity.dp(36)));
                EditText detailInput = activity.editText(activity.localized("تفاصيل إضافية (اختياري)", "Additional details (optional)", "Précisions (facultatif)"), true);
                detailInput.setTag("comment-report-detail-" + commentIdVal);
                detailInput.setTextSize(11f);
                detailInput.setMinLines(2);
                detailInput.setMaxLines(4);
                // Report details are capped at 500 characters, tighter than the 2000 allowed for
                // comment bodies.
                detailInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                detailInput.setText((CharSequence) activity.draftState.getOrDefault(stateKey(commentIdVal, "detail"), ""));
                detailInput.addTextChangedListener(new FieldTextWatcher(this, commentIdVal, 1));
                bubble.addView(detailInput, new LayoutParams(-1, -2));
                LinearLayout reportActions = activity.horizontalLayout();
                // The spinner and detail input are handed over whole, so their values are read at
                // click time.
                TextView sendReportBtn = createActionButton(activity.localized("إرسال البلاغ", "Send report", "Envoyer le signalement"), TextUtil.concat("comment-report-send-", commentIdVal), new DeferredAction(this, entity, reportCodes, reasonSpinner, detailInput), true);
                TextView cancelReportBtn = createActionButton(activity.localized("إلغاء", "Cancel", "Annuler"), TextUtil.concat("comment-report-cancel-", commentIdVal), new JsonActionRunnable(this, entity, 2), false);
                LayoutParams sendParams = new LayoutParams(0, -2, 1f);
                sendParams.setMarginEnd(activity.dp(5));
                reportActions.addView(sendReportBtn, sendParams);
                TextUtil.addViewWithWeight(0, -2, 1f, reportActions, cancelReportBtn);
                bubble.addView(reportActions);
            }
            // Offered only for my own comments that are not yet deleted; the hidden flag is not
            // checked here.
            if (mode.equals("delete") && isMine && !isDeleted) {
                bubble.addView(activity.textView(activity.localized("هل تريد حذف هذا التعليق؟", "Delete this comment?", "Supprimer ce commentaire ?"), 10, activity.textColor));
                bubble.addView(activity.textView(activity.localized("سيُحذف التعليق ولا يمكن التراجع عن هذا الإجراء.", "This deletion cannot be undone.", "Cette suppression est définitive."), 9, activity.mutedTextColor));
                LinearLayout deleteActions = activity.horizontalLayout();
                TextUtil.addViewWithWeight(0, -2, 1f, deleteActions, createActionButton(activity.localized("حذف التعليق", "Delete comment", "Supprimer le commentaire"), TextUtil.concat("comment-delete-confirm-", commentId), new JsonActionRunnable(this, entity, 4), true));
                TextUtil.addViewWithWeight(0, -2, 1f, deleteActions, createActionButton(activity.localized("إلغاء", "Cancel", "Annuler"), TextUtil.concat("comment-delete-cancel-", commentId), new JsonActionRunnable(this, entity, 0), false));
                bubble.addView(deleteActions);
            }
        }
        // --- common footer ---
        if (errorMap.containsKey(commentId)) {
            View errView = activity.textView((String) errorMap.get(commentId), 9, -4965040);
            errView.setTag("comment-error-" + commentId);
            bubble.addView(errView);
        }
        if (notices.containsKey(commentId)) {
            bubble.addView(activity.textView((String) notices.get(commentId), 9, activity.accentColor));
        }
        // Reactions are drawn only for visible comments; creating the view is how this row joins
        // the reaction refresh.
        if (!isHidden && !isDeleted) {
            bubble.addView(new CommentReactionsView(this, entity), new LayoutParams(-1, -2));
        }
        LinearLayout metaRow = activity.horizontalLayout();
        metaRow.addView(activity.textView(activity.formatTime(entity.optLong("created")), 8, activity.mutedTextColor));
        // Deleted comments still get a reply link; only hidden ones lose it.
        if (!isHidden) {
            TextView replyLink = createLinkView(activity.localized("رد", "Reply", "Répondre"), 8, activity.accentColor, new BitmapPostTask(this, entity, rootId, 14));
            LayoutParams replyParams = new LayoutParams(-2, -2);
            replyParams.setMarginStart(activity.dp(10));
            metaRow.addView(replyLink, replyParams);
        }
        bubble.addView(metaRow);
        bubbleFrame.addView(bubble, new FrameLayout.LayoutParams(-1, -2));
        // The options button overlays the bubble's top end corner, which is why the bubble
        // reserves extra end padding above.
        if (!isHidden && !isDeleted) {
            View moreButton = activity.iconButton(activity.localized("خيارات التعليق", "Comment options", "Options du commentaire"), R.drawable.wt_more, activity.mutedTextColor, new DispatchRunnable(1));
            moreButton.setTag("comment-options-" + commentId);
            moreButton.setPadding(activity.dp(8), activity.dp(8), activity.dp(8), activity.dp(8));
            moreButton.setOnClickListener(new ClickActionListener(this, entity, moreButton, 3));
            FrameLayout.LayoutParams optionsParams = new FrameLayout.LayoutParams(activity.dp(32), activity.dp(32), 8388661);
            optionsParams.topMargin = activity.dp(2);
            optionsParams.setMarginEnd(activity.dp(2));
            bubbleFrame.addView(moreButton, optionsParams);
        }
        LayoutParams bubbleParams = new LayoutParams(0, -2, 1f);
        bubbleParams.setMarginStart(activity.dp(isReply ? 6 : 9));
        row.addView(bubbleFrame, bubbleParams);
        // Disabling happens after the whole row is built, so every child, including the buttons
        // added last, is covered.
        if (pendingIds.contains(commentId)) {
            disableRecursively(row);
        }
        return row;
    }

    /**
     * Starts at most one load at a time. The pending count, generation and the activity's
     * sessionCounter are snapshotted here and given to the task, which runs on the activity's
     * executor.
     */
    public final void startLoading() {
        if (isInteractive() && !loading) {
            loading = true;
            int count = this.pendingCount;
            int currentGeneration = generation;
            MainActivity activity = this.activity;
            int session = activity.sessionCounter;
            activity.executor.execute(new CommentReactionsLoader(this, currentGeneration, session, count));
        }
    }

    /**
     * Runs a comment action such as edit, delete, report or hide. It is ignored when the editor is
     * not active, when any action is busy activity-wide, or when this comment already has a
     * request in flight.
     */
    public final void submitCommentAction(JSONObject entity, String action, JSONObject extra) {
        if (isActiveView()) {
            MainActivity activity = this.activity;
            if (!activity.actionBusy) {
                String commentId = entity.optString("id");
                HashSet pendingIds = this.pendingIds;
                if (!pendingIds.contains(commentId)) {
                    boolean isEdit = action.equals("edit");
                    String currentUserId = this.currentUserId;
                    // Only the owner may edit or delete; only others may report
                    if ((!isEdit && !action.equals("delete") || currentUserId.equals(entity.optString("owner")))
                            && (!action.equals("report") || !currentUserId.equals(entity.optString("owner")))) {
                        // Keys from extra are copied over the base fields, and put replaces an
                        // existing key, so extra can override "op", "action" or "id" as well as
                        // adding fields such as "body".
                        JSONObject request = MainActivity.jsonOf(new Object[]{"op", "commentAction", "action", action, "id", commentId});
                        try {
                            Iterator<String> keys = extra.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                request.put(key, extra.get(key));
                            }
                        } catch (Exception ignored) {
                        }
                        HashMap errorMap = this.errors;
                        // The body is trimmed only for the emptiness test. For example, "   "
                        // fails, and so does 2001 characters; in both cases the error is stored
                        // and the row rebuilt without marking anything pending.
                        if (action.equals("edit") && (request.optString("body").trim().isEmpty()
                                || request.optString("body").length() > 2000)) {
                            errorMap.put(commentId, activity.localized("اكتب تعليقًا بين حرف واحد و2000 حرف",
                                    "Write a comment between 1 and 2000 characters",
                                    "Écrivez un commentaire de 1 à 2000 caractères"));
                            rebuildComments();
                            return;
                        }
                        // From here on the order matters: clear the old error, mark the id
                        // pending, then raise the activity-wide busy flag, which blocks submits
                        // from every editor until it is cleared.
                        errorMap.remove(commentId);
                        pendingIds.add(commentId);
                        activity.actionBusy = true;
                        // There is no rebuild at this point, so the row already on screen is
                        // disabled directly.
                        View row = commentList.findViewWithTag("comment-row-" + commentId);
                        if (row != null) {
                            disableRecursively(row);
                        }
                        activity.runInBackground(new EventTask(this, request, commentId), new CommentActionCallback(this, commentId, action, entity, request));
                    }
                }
            }
        }
    }

    /**
     * Only an empty draft is rejected here. The parent id comes from activity.replyParents, and an
     * empty string means a new top-level comment.
     */
    public final void sendComment() {
        String body = TextUtil.getTrimmedText(draftInput);
        if (body.isEmpty()) {
            return;
        }
        MainActivity activity = this.activity;
        String parentId = (String) activity.replyParents.getOrDefault(entityId, "");
        activity.sendRequest(MainActivity.jsonOf(new Object[]{"op", "comment", "id", entityId, "body", body, "parent", parentId}), new BitmapPostTask(this, body, parentId, 16));
    }

    /**
     * Ignored when the editor is inactive or the comment has a request pending. Switching clears
     * the comment's error and notice before the rebuild.
     */
    public final void setCommentMode(String mode, JSONObject entity) {
        HashMap state = activity.draftState;
        if (isActiveView() && !pendingIds.contains(entity.optString("id"))) {
            String commentId = entity.optString("id");
            errors.remove(commentId);
            notices.remove(commentId);
            state.put(stateKey(commentId, "mode"), mode);
            if (mode.equals("edit")) {
                // putIfAbsent keeps an edit already typed, so leaving edit mode and entering it
                // again restores that text rather than the stored body.
                state.putIfAbsent(stateKey(commentId, "edit"), entity.optString("body"));
            }
            rebuildComments();
        }
    }

    /**
     * The visible text doubles as the content description, and the 24dp minimum height keeps small
     * links easy to tap.
     */
    public final TextView createLinkView(String text, int sp, int color, Runnable action) {
        TextView view = activity.textView(text, sp, color);
        view.setPadding(activity.dp(3), activity.dp(3), activity.dp(3), activity.dp(3));
        view.setMinimumHeight(activity.dp(24));
        view.setContentDescription(text);
        view.setOnClickListener(new RunnableClickListener2(action, 9));
        return view;
    }

    public final void refreshCommentViews() {
        // The values are copied into a new list first, so a refresh that changes commentViews does
        // not disturb the loop.
        for (Object obj : new ArrayList(commentViews.values())) {
            ((CommentReactionsView) obj).refresh();
        }
    }

    /**
     * The reply bar shows only when a reply parent is set for this entity; the label and hint then
     * switch to reply wording.
     */
    public final void updateInputHint() {
        MainActivity activity = this.activity;
        String parentId = (String) activity.replyParents.getOrDefault(entityId, "");
        replyBar.setVisibility(parentId.isEmpty() ? View.GONE : View.VISIBLE);
        replyLabel.setText(activity.localized("رد على ", "Reply to ", "Répondre à ") + (String) activity.replyNames.getOrDefault(entityId, ""));
        String hint = parentId.isEmpty() ? activity.localized("اكتب تعليقًا لطيفًا…", "Write a kind comment…", "Écrire un gentil commentaire…") : activity.localized("اكتب ردًا…", "Write a reply…", "Écrire une réponse…");
        draftInput.setHint(hint);
    }

    /**
     * Redraws everything from scratch: reaction views and rows are dropped, then rebuilt from the
     * activity's "comments" data. Per-row state survives only through draftState, errors, notices
     * and pendingIds.
     */
    public final void rebuildComments() {
        MainActivity activity = this.activity;
        commentViews.clear();
        LinearLayout container = commentList;
        container.removeAllViews();
        ArrayList<JSONObject> topLevel = new ArrayList<>();
        HashSet<String> ids = new HashSet<String>();
        // First pass: keep only this entity's comments and collect their ids, so the parent check
        // below can tell a local parent from a missing one.
        for (int i = 0; i < activity.dataArray("comments").length(); i++) {
            JSONObject obj = activity.dataArray("comments").optJSONObject(i);
            if (obj != null && entityId.equals(obj.optString("entity"))) {
                topLevel.add(obj);
                ids.add(obj.optString("id"));
            }
        }
        for (JSONObject obj : topLevel) {
            String parentId = obj.optString("parent");
            // A comment is drawn as a root when it has no parent or its parent is not among this
            // entity's comments. Nesting is one level deep: a comment appears under a root only
            // when its parent equals that root's id.
            if (!parentId.isEmpty() && ids.contains(parentId)) continue;
            container.addView(buildCommentRow(obj, obj.optString("id"), false));
            LinearLayout replies = activity.verticalLayout();
            for (JSONObject reply : topLevel) {
                if (obj.optString("id").equals(reply.optString("parent"))) {
                    replies.addView(buildCommentRow(reply, obj.optString("id"), true));
                }
            }
            // The indented block with its vertical line is added only when the root has at least
            // one reply, so roots without replies leave no empty spacing.
            if (replies.getChildCount() > 0) {
                LinearLayout repliesRow = activity.horizontalLayout();
                repliesRow.setGravity(Gravity.TOP);
                View verticalLine = new View(activity);
                verticalLine.setBackgroundColor(activity.dividerColor);
                repliesRow.addView(verticalLine, new LayoutParams(activity.dp(2), -1));
                replies.setPadding(activity.dp(8), 0, activity.dp(8), 0);
                repliesRow.addView(replies, new LayoutParams(0, -2, 1f));
                LayoutParams repliesParams = new LayoutParams(-1, -2);
                repliesParams.setMarginStart(activity.dp(25));
                container.addView(repliesRow, repliesParams);
            }
        }
    }
}
