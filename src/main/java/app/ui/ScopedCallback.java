/*
 * Wraps a JSON reply so it takes effect only while the screen that asked for it is still current,
 * checking a request counter and a tag against the live state. kind selects both the check and the
 * action: forwarding to another callback, rendering composer tools, merging refreshed thread
 * messages, or finishing a notifications save. The two constructors differ only in parameter
 * order.
 */
package app.ui;

import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import java.util.AbstractMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScopedCallback implements JsonCallback3, JsonCallback2 {
    public final int kind;
    public final Object context;
    public final String tag;
    public final int requestId;
    public final Object payload;

    public ScopedCallback(int requestId, int kind, MainActivity host, Object payload, String tag) {
        this.kind = kind;
        this.context = host;
        this.tag = tag;
        this.requestId = requestId;
        this.payload = payload;
    }

    public ScopedCallback(Object context, int requestId, String tag, Object payload, int kind) {
        this.kind = kind;
        this.context = context;
        this.requestId = requestId;
        this.tag = tag;
        this.payload = payload;
    }

    @Override
    public void onResult2(JSONObject data) {
        switch (kind) {
            case 0: {
                MainActivity host = (MainActivity) context;
                JsonCallback3 cb = (JsonCallback3) payload;
                // The reply is forwarded only if no newer page load has bumped loadGeneration and
                // the same tab is still shown.
                if (requestId == host.loadGeneration && tag.equals(host.currentTab)) {
                    cb.onResult2(data);
                }
                return;
            }
            case 1: {
                MainActivity host = (MainActivity) context;
                LinearLayout grid = (LinearLayout) payload;
                if (!tag.equals(host.currentUserId)) return;
                // The grid must still be attached and still be the view tagged
                // composer-tools-grid, so a rebuilt toolbar is not filled from an older reply.
                // Missing flags read as false.
                if (requestId == host.loadGeneration
                        && grid.isAttachedToWindow()
                        && host.screenRoot.findViewWithTag("composer-tools-grid") == grid) {
                    host.renderComposerTools(grid,
                            data.optBoolean("available"),
                            data.optBoolean("busy"));
                }
                return;
            }
            default: {
                MainActivity host = (MainActivity) context;
                String commentId = (String) payload;
                AbstractMap thread = host.commentsByThread;
                // payload is the id of the comment acted on. The reply applies only while the same
                // peer's thread is open and threadGeneration is unchanged.
                if (!host.currentTab.equals("thread")) return;
                if (!tag.equals(host.peerId)) return;
                if (requestId != host.threadGeneration) return;
                JSONArray list = data.optJSONArray("messages");
                if (list == null) return;
                boolean stillExists = false;
                for (int g = 0; g < list.length(); g++) {
                    JSONObject c = list.optJSONObject(g);
                    if (c == null) continue;
                    thread.put(c.optString("id"), c);
                    if (c.optString("id").equals(commentId)) stillExists = true;
                }
                // Returned messages overwrite entries by id, and the acted-on comment is removed
                // if it is absent from the list. A reply without messages changes nothing and
                // skips the render.
                if (!stillExists) thread.remove(commentId);
                host.renderThread(false, false);
            }
        }
    }

    @Override
    public void onResult(JSONObject data, Exception err) {
        switch (kind) {
            case 3: {
                HubPanels panels = (HubPanels) context;
                JsonCallback2 cb = (JsonCallback2) payload;
                if (panels.isCurrent(requestId, tag)) {
                    // A null reply is replaced by an empty object, so the wrapped callback never
                    // receives null data.
                    cb.onResult(data == null ? new JSONObject() : data, err);
                }
                return;
            }
            default: {
                NotificationsPanel panel = (NotificationsPanel) context;
                Runnable onSuccess = (Runnable) payload;
                if (panel.isCurrent(requestId, tag)) {
                    // saving is cleared only for the current request. On success the status is
                    // cleared, and onSuccess runs before emptyAction.
                    panel.saving = false;
                    if (err == null) {
                        panel.setStatus("");
                        onSuccess.run();
                        panel.emptyAction.run();
                    } else {
                        String message;
                        if (err.getMessage() == null) {
                            message = panel.localize(
                                    "تعذر إكمال الإجراء",
                                    "Could not complete the action",
                                    "Action impossible");
                        } else {
                            message = err.getMessage();
                        }
                        panel.setStatus(message);
                    }
                }
            }
        }
    }
}
