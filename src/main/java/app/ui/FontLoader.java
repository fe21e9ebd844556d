/*
 * Loads the app's text faces from the bundled fonts. The web families the screens name ("inter",
 * "jakarta", "DM Sans", "web") are all served by WebLatin.ttf for Latin text with
 * WeTalk-Readex.ttf as the Arabic fallback, at the asked weight; the family name is kept as the
 * system fallback. Releases before Android 10 cannot build such a fallback chain and get Cairo-VF,
 * which covers both scripts, in bold from weight 600. Each weight and family is built once and
 * then reused, since labels and views ask for their face on every build or draw.
 */
package app.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.os.Build;

import com.draverio.app.NativeCallActivity;

import java.util.HashMap;

public final class FontLoader {
    private static final HashMap<String, Typeface> loaded = new HashMap<>();

    public static synchronized Typeface load(int weight, Context context, String family) {
        String key = weight + ":" + family;
        Typeface typeface = loaded.get(key);
        if (typeface != null) {
            return typeface;
        }
        AssetManager assets = context.getAssets();
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                Font latin = PlatformCompat.loadWebLatinFont(assets).setWeight(weight).build();
                Font arabic = PlatformCompat.loadReadexFont(assets).setWeight(weight).build();
                typeface = PlatformCompat.newFallbackBuilder(PlatformCompat.newFamilyBuilder(latin).build())
                        .addCustomFallback(PlatformCompat.newFamilyBuilder(arabic).build())
                        .setSystemFallback(family)
                        .setStyle(PlatformCompat.newFontStyle(weight))
                        .build();
            } catch (Exception error) {
                typeface = null;
            }
        }
        if (typeface == null) {
            // A missing or unreadable Cairo asset leaves the system default face.
            try {
                typeface = Typeface.create(Typeface.createFromAsset(assets, "Cairo-VF.ttf"), weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
            } catch (RuntimeException error) {
                typeface = Typeface.create(Typeface.DEFAULT, weight >= 600 ? Typeface.BOLD : Typeface.NORMAL);
            }
        }
        loaded.put(key, typeface);
        return typeface;
    }

    public static Typeface loadFont(int weight, NativeCallActivity activity, String family) {
        return load(weight, activity, family);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
