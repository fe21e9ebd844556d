/*
 * Redraws a LinearLayout from a JSON object in response to an integer selection, with the
 * behaviour chosen by the kind given at construction.
 */
package app.ui;

import android.widget.LinearLayout;

import com.draverio.app.MainActivity;

import java.util.function.IntConsumer;

import org.json.JSONObject;

public final class LayoutIndexConsumer implements IntConsumer {
    public final int kind;
    public final MainActivity activity;
    public final LinearLayout layout;
    public final JSONObject data;

    public LayoutIndexConsumer(MainActivity activity, LinearLayout layout, JSONObject data, int tag) {
        this.kind = tag;
        this.activity = activity;
        this.layout = layout;
        this.data = data;
    }

    @Override // java.util.function.IntConsumer
    public final void accept(int i) {
        JSONObject jSONObject;
        String str;
        int i2 = this.kind;
        JSONObject jSONObject2 = this.data;
        LinearLayout linearLayout = this.layout;
        MainActivity mainActivity = this.activity;
        // Kind 0 treats the value as a two-way choice: 0 renders the pages array and any other
        // value renders the managed array. Other kinds store the value as badgeCount, clear the
        // layout and repopulate it for that index.
        switch (i2) {
            case 0:
                boolean flag = MainActivity.staticFlag;
                if (i == 0) {
                    jSONObject = jSONObject2;
                    str = "pages";
                } else {
                    jSONObject = jSONObject2;
                    str = "managed";
                }
                mainActivity.renderPageDirectory(linearLayout, MainActivity.optArray(str, jSONObject));
                return;
            default:
                mainActivity.badgeCount = i;
                linearLayout.removeAllViews();
                mainActivity.populatePageTab(linearLayout, jSONObject2, i);
                return;
        }
    }
}
