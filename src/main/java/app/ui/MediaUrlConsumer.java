/*
 * Receives an upload response and, if the form is still waiting for it, shows the uploaded image.
 * It proceeds only when HubPanels reports that kind and key are still current, and only when the
 * dialog in dialogs[0] is non-null and showing. A late response after the form closed or changed
 * is therefore dropped. A URL is accepted only if it starts with /api/media/. It is then stored in
 * urls[0], the placeholder label is blanked, the image is made visible, and the image is loaded
 * through the host.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class MediaUrlConsumer implements Consumer {
    public final HubPanels loader;
    public final AlertDialog[] dialogs;
    public final TextView label;
    public final ImageView image;
    public final String[] urls;
    public final String key;
    public final int kind;

    public MediaUrlConsumer(int i, HubPanels hubPanels, ImageView imageView, TextView textView, String str, AlertDialog[] dialogs, String[] urls) {
        this.loader = hubPanels;
        this.kind = i;
        this.key = str;
        this.dialogs = dialogs;
        this.urls = urls;
        this.label = textView;
        this.image = imageView;
    }

    @Override
    public final void accept(Object obj) {
        JSONObject response = (JSONObject) obj;
        HubPanels hubPanels = this.loader;
        if (hubPanels.isCurrent(this.kind, this.key)) {
            Dialog dialog = this.dialogs[0];
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            String url = response.optString("url");
            if (url.startsWith("/api/media/")) {
                this.urls[0] = url;
                TextView textView = this.label;
                textView.setText("");
                ImageView imageView = this.image;
                // 0 is View.VISIBLE.
                imageView.setVisibility(View.VISIBLE);
                hubPanels.host.loadImage(imageView, url);
            }
        }
    }
}
