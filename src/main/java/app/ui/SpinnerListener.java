/*
 * Handles spinner selections for an AudienceSelector: kind 0 drives the story font choice, and
 * every other kind drives the audience mode.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AudienceSelector selector;
    public final int kind;

    public SpinnerListener(AudienceSelector selector, int kind) {
        this.kind = kind;
        this.selector = selector;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                AudienceSelector fontSelector = this.selector;
                // The position indexes storyFonts directly, so the spinner entries must line up
                // with that array; the picker, when set, receives the new font.
                String font = fontSelector.storyFonts[position];
                fontSelector.storyFont = font;
                ChatActionConsumer chatActionConsumer = fontSelector.picker;
                if (chatActionConsumer != null) {
                    chatActionConsumer.accept(font);
                    return;
                }
                return;
            default:
                AudienceSelector modeSelector = this.selector;
                String mode = modeSelector.audienceModes[position];
                // Choosing a different mode stores it and turns audience on; reselecting the same
                // mode changes no flags. Labels are refreshed in both cases.
                if (!modeSelector.audienceMode.equals(mode)) {
                    modeSelector.audienceMode = mode;
                    modeSelector.audienceEnabled = true;
                }
                modeSelector.refreshLabels();
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        // Clearing the selection keeps the previous font or mode.
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }
}
