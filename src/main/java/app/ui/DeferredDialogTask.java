/*
 * Opens the activity's image picker and hands it a UrlResultConsumer that carries the same items
 * and callback. The mode is passed on as 0 or 1, and any other value is passed on as 2.
 */
package app.ui;

import com.draverio.app.MainActivity;

public final class DeferredDialogTask implements Runnable {
    public final MainActivity activity;
    public final String[] items;
    public final RoundedImageView2 callback;
    public final int mode;
    public DeferredDialogTask(MainActivity activity, String[] items, RoundedImageView2 callback, int mode) { this.mode = mode; this.activity = activity; this.items = items; this.callback = callback; }
    @Override public final void run() {
        // The branches differ only in the number handed to UrlResultConsumer.
        switch (mode) {
            case 0: { MainActivity activity = this.activity; String[] items = this.items; RoundedImageView2 callback = this.callback; boolean APP_DEBUG = MainActivity.isForeground; activity.pickImage(new UrlResultConsumer(activity, items, callback, 0)); return; }
            case 1: { MainActivity activity = this.activity; String[] items = this.items; RoundedImageView2 callback = this.callback; boolean APP_DEBUG = MainActivity.isForeground; activity.pickImage(new UrlResultConsumer(activity, items, callback, 1)); return; }
            default: { MainActivity activity = this.activity; String[] items = this.items; RoundedImageView2 callback = this.callback; boolean APP_DEBUG = MainActivity.isForeground; activity.pickImage(new UrlResultConsumer(activity, items, callback, 2)); return; }
        }
    }
}
