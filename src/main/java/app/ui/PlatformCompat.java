/*
 * Keeps calls to platform classes and members that older Android releases lack in one place. These
 * cover window-insets builders, custom fonts loaded from bundled assets, notification bubble and
 * contextual-action settings, and starting a foreground service with a type. Each method passes
 * straight through with no version check, so callers must reach it only on a release that provides
 * these APIs, or the class lookup or call fails.
 */
package app.ui;

import android.app.Notification;
import android.content.res.AssetManager;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.view.WindowInsets;

import com.draverio.app.CallForegroundService;

/** Thin wrappers around newer platform APIs. */
public abstract class PlatformCompat {
    public static WindowInsets.Builder newWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * setSystemWindowInsets and setStableInsets are deprecated, hence the suppressed warnings on
     * these two wrappers.
     */
    @SuppressWarnings("deprecation") public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    @SuppressWarnings("deprecation") public static void setStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    public static Typeface.CustomFallbackBuilder newFallbackBuilder(
            FontFamily family) {
        return new Typeface.CustomFallbackBuilder(family);
    }

    public static Font.Builder loadWebLatinFont(
            AssetManager assets) {
        // Both font paths name files in the app's assets. A missing asset surfaces as an
        // IOException from build rather than from this constructor.
        return new Font.Builder(assets, "WebLatin.ttf");
    }

    public static Font.Builder loadReadexFont(
            AssetManager assets) {
        return new Font.Builder(assets, "WeTalk-Readex.ttf");
    }

    public static FontStyle newFontStyle(int weight) {
        // The slant is always upright; only the weight varies.
        return new FontStyle(weight, FontStyle.FONT_SLANT_UPRIGHT);
    }

    public static FontFamily.Builder newFamilyBuilder(Font font) {
        return new FontFamily.Builder(font);
    }

    public static void disableContextual(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        // Passing null removes any bubble metadata from the notification.
        builder.setBubbleMetadata(null);
    }

    public static void setContextualActions(Notification.Builder builder, boolean enabled) {
        builder.setAllowSystemGeneratedContextualActions(enabled);
    }

    public static void startForegroundCompat(
            CallForegroundService service, Notification notification, int foregroundServiceType) {
        // Every call uses the same fixed notification id, so repeated calls update one foreground
        // notification.
        service.startForeground(404, notification,
                foregroundServiceType);
    }


}
