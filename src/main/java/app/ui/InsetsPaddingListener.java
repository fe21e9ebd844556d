/*
 * Pads the root by the top and bottom insets and repaints it with a TricolorDrawable sized to
 * them. It also tells the activity through setThreadMode whether the keyboard is showing. The
 * insets are returned unconsumed, so children still receive them.
 */
package app.ui;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.draverio.app.MainActivity;

public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final MainActivity activity;
    public InsetsPaddingListener(MainActivity activity) { this.activity = activity; }
    @Override public final WindowInsets onApplyWindowInsets(View root, WindowInsets input) {
        MainActivity a = activity;
        int topInset, bottomInset;
        boolean imeVisible;
        if (Build.VERSION.SDK_INT >= 30) {
            Insets systemInsets = input.getInsets(WindowInsets.Type.systemBars());
            Insets imeInsets = input.getInsets(WindowInsets.Type.ime());
            topInset = systemInsets.top;
            // The bottom padding takes the larger of the system bars and the keyboard, so content
            // clears whichever is taller.
            bottomInset = Math.max(systemInsets.bottom, imeInsets.bottom);
            imeVisible = input.isVisible(WindowInsets.Type.ime());
        } else {
            topInset = input.getSystemWindowInsetTop();
            bottomInset = input.getSystemWindowInsetBottom();
            // Before API 30 no keyboard visibility query is used, so a bottom inset over 140dp is
            // taken to mean the keyboard is up.
            imeVisible = bottomInset > a.dp(140.0F);
        }
        root.setPadding(0, topInset, 0, bottomInset);
        root.setBackground(new TricolorDrawable(a.surfaceColor, a.cardColor, a.cardColor, topInset, bottomInset));
        a.setThreadMode(imeVisible);
        return input;
    }
}
