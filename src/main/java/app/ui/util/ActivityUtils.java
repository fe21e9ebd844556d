/*
 * Static helpers for screens built in code: dp to pixels, picking the Arabic, English or French
 * text for a language code, styling a label, the messaging preferences file, and whether the app
 * may show full-screen call notifications.
 */
package app.ui.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.menu.AppUtils;
import app.ui.FontLoader;

import com.draverio.app.MainActivity;

public final class ActivityUtils {
    public static int dp(View view, float value) {
        return AppUtils.dpToPx(view, value);
    }

    /**
     * "fr" and "en" pick those texts; any other code gets the Arabic one.
     */
    public static String localized(String language, String ar, String en, String fr) {
        return "fr".equals(language) ? fr : "en".equals(language) ? en : ar;
    }

    /**
     * Size in sp, colour and font weight of the app's Inter face, as AppUtils.createText sets them.
     */
    public static void styleText(TextView view, int sp, int color, int weight) {
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setTypeface(FontLoader.load(weight, view.getContext(), "inter"));
        view.setIncludeFontPadding(false);
        view.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
    }

    /**
     * The messaging library's preferences file, where proxy_retention is kept.
     */
    public static SharedPreferences getPrefs(Context context) {
        return messaging.BundleFactory.getPreferences(context);
    }

    /**
     * Android 14 lets the user withdraw full-screen intents; earlier versions always allow them.
     */
    public static boolean canUseFullScreenIntent(MainActivity activity) {
        if (Build.VERSION.SDK_INT < 34) {
            return true;
        }
        return activity.getSystemService(NotificationManager.class).canUseFullScreenIntent();
    }
}
