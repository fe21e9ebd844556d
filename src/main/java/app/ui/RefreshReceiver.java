/*
 * Broadcast receiver that refreshes message data in its MainActivity when a broadcast arrives.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draverio.app.MainActivity;

public final class RefreshReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public RefreshReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity activity = this.activity;
        // Messages are reloaded only while the thread tab is shown; loadThreadsIfNeeded runs on
        // every broadcast.
        if (activity.currentTab.equals("thread")) {
            activity.loadMessages(false, false);
        }
        activity.loadThreadsIfNeeded();
    }
}
