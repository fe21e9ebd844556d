/*
 * Static wrappers that set window flags on the call activity. Each sets its flag to true, and
 * neither clears it again.
 */
package app.ui;

import com.draverio.app.NativeCallActivity;

/** Lock-screen display helpers for NativeCallActivity, so the call
 * UI can appear over the keyguard and wake the screen. */
public abstract class CallScreenHelper {
    public static void turnScreenOn(NativeCallActivity activity) { activity.setTurnScreenOn(true); }
    public static void showOverLockScreen(NativeCallActivity activity) { activity.setShowWhenLocked(true); }
}
