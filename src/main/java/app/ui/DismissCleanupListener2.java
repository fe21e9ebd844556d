/*
 * Cleans up when a dialog closes, with mode choosing how owner and resource are cast. Mode 0 stops
 * a video and clears the activity's videoView and bottomSheet. Mode 1 cancels the pending
 * fragmentHost callback and stops a video held in a one-element array. Other modes release a
 * preview loader and dismiss dialogs.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.draverio.app.MainActivity;

public final class DismissCleanupListener2 implements DialogInterface.OnDismissListener {
    public final KeyEvent.Callback owner;
    public final Object resource;
    public final int mode;
    public DismissCleanupListener2(KeyEvent.Callback owner, Object resource, int mode) { this.mode = mode; this.owner = owner; this.resource = resource; }
    @Override public final void onDismiss(DialogInterface dialog) {
        switch (mode) {
            case 0: { MainActivity a = (MainActivity) owner; VideoView videoView = (VideoView) resource; boolean APP_DEBUG = MainActivity.isForeground; a.getClass(); videoView.stopPlayback(); a.videoView = null; a.bottomSheet = null; return; }
            // The array slot may still be empty when the dialog closes, and then the stop is
            // skipped.
            case 1: { MainActivity a = (MainActivity) owner; VideoView[] videoView = (VideoView[]) resource; if (a.fragmentHost != null) a.mainHandler.removeCallbacks(a.fragmentHost); a.dialog2 = null; if (videoView[0] != null) videoView[0].stopPlayback(); return; }
            default: { LinkPreviewView previewRenderer = (LinkPreviewView) owner; AudienceSelector lifecycle = (AudienceSelector) resource; boolean APP_DEBUG = MainActivity.isForeground; if (previewRenderer != null) previewRenderer.release(); if (lifecycle != null) lifecycle.dismissDialogs(); return; }
        }
    }
}
