/*
 * Click listener that stores an id on the activity and then switches tab. isSpace alone decides
 * whether it uses the space object, spaceId field and space tab, or their profile counterparts.
 */
package app.ui;

import android.view.View;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class NavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject space;
    public final JSONObject profile;
    public final boolean isSpace;

    public NavigationClickListener(MainActivity mainActivity, boolean z, JSONObject jSONObject, JSONObject jSONObject2, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.isSpace = z;
        this.space = jSONObject;
        this.profile = jSONObject2;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // Every mode opens either the space or the profile tab
        if (this.isSpace) {
            // The id is written before openTab runs, so it is already set when the tab opens. A
            // missing id is stored as optString's empty default, never null.
            mainActivity.spaceId = this.space.optString("id");
            mainActivity.openTab("space");
            return;
        }
        mainActivity.profileId = this.profile.optString("id");
        mainActivity.openTab("profile");
    }
}
