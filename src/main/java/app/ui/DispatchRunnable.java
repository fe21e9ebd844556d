/*
 * Runs a fixed action chosen by the kind passed at construction.
 */
package app.ui;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.draverio.app.MainActivity;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class DispatchRunnable implements java.lang.Runnable {
    public final int kind;

    public DispatchRunnable(int tag) {
        this.kind = tag;
    }

    private final void release() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 4 return after at most reading a static value. Kind 5 calls
        // EglBase10Impl.EglConnection.a(). Any other kind, including negative ones, calls
        // EglBase14Impl.EglConnection.b().
        switch (this.kind) {
            case 0:
                boolean flag = MainActivity.staticFlag;
                return;
            case 1:
                int i2 = CommentEditor.DEFAULT_FLAG;
                return;
            case 2:
                return;
            case 3:
                int i3 = AudienceSelector.DEFAULT_INDEX;
                return;
            case 4:
                int i4 = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            case 5:
                EglBase10Impl.EglConnection.a();
                return;
            default:
                EglBase14Impl.EglConnection.b();
                return;
        }
    }
}
