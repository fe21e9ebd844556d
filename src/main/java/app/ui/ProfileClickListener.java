/*
 * Turns a click into a named action on the UiFactory handler, passing the JSON payload bound at
 * construction.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public final class ProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final UiFactory handler;
    public final JSONObject payload;

    public ProfileClickListener(UiFactory handler, JSONObject payload, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Kind 1 sends reel-follow. Kind 0, kind 2 and every other kind send profile-open with the
        // same payload, and the clicked view is never used.
        switch (kind) {
            case 0:
                {
                    JSONObject user = this.payload;
                    handler.dispatchIfActive("profile-open", user);
                    return;
                }
            case 1:
                {
                    JSONObject user = this.payload;
                    handler.dispatchIfActive("reel-follow", user);
                    return;
                }
            case 2:
                {
                    JSONObject user = this.payload;
                    handler.dispatchIfActive("profile-open", user);
                    return;
                }
            default:
                {
                    JSONObject user = this.payload;
                    handler.dispatchIfActive("profile-open", user);
                    return;
                }
        }
    }
}
