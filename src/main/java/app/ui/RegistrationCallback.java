/*
 * Serves as two callbacks that share one flag. onResult2 records the server's push readiness in
 * the native-push preferences and, if the flag is set, shows a toast about it. onSuccess stores
 * the flag itself as proxy_retention.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.draverio.app.MainActivity;

import listeners.SuccessCallback;
import app.ui.util.ActivityUtils;

import org.json.JSONObject;

public final class RegistrationCallback implements JsonCallback3, SuccessCallback {
    public final Context context;
    /**
     * Read as the toast switch in onResult2 and as the stored value in onSuccess.
     */
    public final boolean proxyRetention;

    public RegistrationCallback(Context context, boolean proxyRetention) {
        this.context = context;
        this.proxyRetention = proxyRetention;
    }

    @Override
    public final void onResult2(JSONObject result) {
        // Here the context must be a MainActivity, while onSuccess accepts any Context.
        MainActivity activity = (MainActivity) this.context;
        boolean notify = this.proxyRetention;
        // optBoolean turns a missing or non-boolean "ready" into false, so registered is then
        // stored as false.
        activity.getSharedPreferences("native-push", 0).edit().putBoolean("registered", result.optBoolean("ready")).apply();
        if (notify) {
            activity.showToast(result.optBoolean("ready") ? activity.localize("تم تفعيل الإشعارات", "Notifications enabled", "Notifications activées") : activity.localize("الإرسال غير جاهز على الخادم", "Server sender not ready", "L’envoي serveur n’est pas prêt".replace("ي", "i")));
        }
    }

    @Override
    public final void onSuccess(Object result) {
        SharedPreferences prefs = ActivityUtils.getPrefs(this.context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("proxy_retention", this.proxyRetention);
        edit.apply();
    }
}
