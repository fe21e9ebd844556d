/*
 * Sends one named event through dispatchIfActive with a fresh, empty JSON payload, chosen by mode.
 * Modes 0 and 4 both send back, 1 sends story-options, 2 sends auth-email and 3 sends auth-google.
 * Any other mode sends reel-create.
 */
package app.ui;

import org.json.JSONObject;

public final class BridgeEventTask implements Runnable {
    public final UiFactory bridge;
    public final int mode;
    public BridgeEventTask(UiFactory bridge, int mode) { this.mode = mode; this.bridge = bridge; }
    @Override public final void run() {
        switch (mode) {
            case 0: { UiFactory b = bridge; b.getClass(); b.dispatchIfActive("back", new JSONObject()); return; }
            case 1: { UiFactory b = bridge; b.getClass(); b.dispatchIfActive("story-options", new JSONObject()); return; }
            case 2: { UiFactory b = bridge; b.getClass(); b.dispatchIfActive("auth-email", new JSONObject()); return; }
            case 3: { UiFactory b = bridge; b.getClass(); b.dispatchIfActive("auth-google", new JSONObject()); return; }
            case 4: { UiFactory b = bridge; b.getClass(); b.dispatchIfActive("back", new JSONObject()); return; }
            default: { UiFactory b = bridge; b.getClass(); b.dispatchIfActive("reel-create", new JSONObject()); return; }
        }
    }
}
