/*
 * One class serves four callback interfaces, and target, value and index mean something different
 * in each. load uses a ListPager and a loader. onResult uses a LinkPreviewView or
 * NotificationsPanel with a URL or id. onResult2 uses a CommentsView with a comment id. run uses
 * MainActivity with a Uri. Outside load, index is a request token checked against the receiver's
 * current one, so late responses are dropped.
 */
package app.ui;

import android.net.Uri;
import android.os.Handler;

import com.draverio.app.MainActivity;

import events.EventPayload;
import paging.ListPager;
import results.ResultSource;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shared callback for comment reaction results, next-page loading, link preview and
 * notification results, and media upload.
 */
public final class DeferredRequest implements JsonRequest, JsonCallback3, JsonCallback2, ResultSource {
    public final Object target, value;
    /** Request token or page index; {@code kind} selects the result branch. */
    public final int index, kind;

    public DeferredRequest(Object activity, Object payload, int expectedToken, int kind) {
        this.kind = kind;
        target = activity;
        value = payload;
        index = expectedToken;
    }

    /**
     * Fills the same fields as the other constructor; only the declared type of value differs,
     * here a String key.
     */
    public DeferredRequest(Object owner, int token, String key, int kind) {
        this.kind = kind;
        target = owner;
        index = token;
        value = key;
    }

    @Override
    public java.lang.Object load() {
        ListPager pager = (ListPager) target;
        EventPayload loader = (EventPayload) value;
        // Requests the page after index; for example, index 2 loads page 3. Nothing is returned.
        pager.loader.loadPage(loader, index + 1, false);
        return null;
    }

    @Override
    public void onResult(JSONObject responseBody, java.lang.Exception throwable) {
        switch (kind) { case 2: { LinkPreviewView preview = (LinkPreviewView) target;
                    String requestedUrl = (String) value;
                    // The result is dropped unless the request id is still current, the view still
                    // shows the same URL, it is expanded, and the supplied text is still empty.
                    // Any of these changing since the request started invalidates the response.
                    if (!preview.isCurrent(index) || !requestedUrl.equals(preview.url) || preview.collapsed || !((java.lang.String) preview.textSupplier.get()).isEmpty()) return;
                    preview.loading = false; preview.fetchFailed = throwable != null;
                    // A failure or a missing body leaves preview null, and render shows the
                    // failure text only when fetchFailed is set.
                    preview.preview = throwable == null && responseBody != null
                            ? responseBody.optJSONObject("preview") : null;
                    preview.render(); return; } default: { NotificationsPanel panel = (NotificationsPanel) target;
                // Every kind other than 2 is treated as a notification result, and isCurrent
                // checks both the token and the notification id.
                String notificationId = (String) value; if (!panel.isCurrent(index, notificationId)) return;
                panel.setStatus("");
                // Only a response carrying an "entity" object opens the notification. Otherwise
                // the exception's message is shown, or a localized unavailable text when there is
                // no message.
                if (throwable == null && responseBody != null && responseBody.optJSONObject("entity") != null) { panel.openNotification(responseBody.optJSONObject("entity")); return; }
                panel.host.showMessage(throwable != null && throwable.getMessage() != null ? throwable.getMessage() : panel.localize("المحتوى غير متاح", "Content unavailable", "Contenu indisponible")); } }
    }

    @Override
    public void onResult2(JSONObject decodedObject) {
        CommentEditor view = (CommentEditor) target; String commentId = (String) value;
        HashMap<String, org.json.JSONObject> drafts = view.drafts;
        // Results for an older generation, or for a view that is no longer interactive, are
        // ignored before pendingCount changes.
        if (!view.isInteractive() || index != view.generation) return; view.pendingCount++;
        // When the response flags a reaction failure, the comment id is queued, the views refresh,
        // and the comments reload.
        if (decodedObject.optBoolean("_commentReactionFailed")) { view.queuedIds.add(commentId); view.refreshCommentViews(); view.startLoading(); return; }
        // The draft is replaced only when the returned item has the same id. A missing or
        // different item removes the local draft for that comment.
        JSONObject updated = decodedObject.optJSONObject("item"); if (updated != null && commentId.equals(updated.optString("id"))) drafts.put(commentId, updated); else drafts.remove(commentId); view.refreshCommentViews();
    }

    /** Uploads the media at the URI; always posts the completion task for the token afterwards. */
    @Override
    public JSONObject run() throws java.io.IOException {
        MainActivity activity = (MainActivity) target;
        Uri uri = (Uri) value;
        int expectedToken = index; Handler handler = activity.mainHandler;
        try {
            String contentType = activity.getContentResolver().getType(uri);
            return activity.apiClient.uploadMedia(activity, uri, contentType);
        } finally {
            // The follow-up task is posted to the main handler even when uploadMedia throws, and
            // the exception still propagates to the caller.
            handler.post(new ActivityTask2(activity, expectedToken, 5));
        }
    }
}
