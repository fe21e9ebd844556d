/*
 * One Runnable that does one of many unrelated jobs, chosen by kind, with target cast to the type
 * that job needs. Several kinds repost themselves on a Handler while a condition holds: the
 * main-screen refresh every 7 s, the comment, confirm and playback reloads every 15 s, and the
 * live-stream clock every second. Each loop ends the first time its condition fails. The other
 * kinds run once: share and sign-out actions, callbacks into fragment and lifecycle objects, an
 * RPC timeout that fails a TaskCompletion, and a forced wake-lock release. Kind and target must
 * match, or run throws ClassCastException.
 */
package app.text;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.api.Logger;
import app.cert.ErrorInfo;
import app.io.ApiClient;
import app.power.WakeLockHandle;
import app.task.Task;
import app.task.TaskCompletion;
import app.task.TaskHolder;
import app.ui.ActivityTask2;
import app.ui.CommentEditor;
import app.ui.MessagePreviewList;
import app.ui.NotificationsPanel;
import app.ui.WeTalkHelper;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.draverio.app.MainActivity;
import com.draverio.app.NativeCallActivity;
import com.draverio.app.NativeLiveActivity;

import java.io.IOException;
import java.util.Locale;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }


    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ShareClickListener) this.target).onShare();
                break;
            case 1:
                ApiClient client = (ApiClient) this.target;
                Logger logger = ((ShareClickListener) client.delegate).logger;
                logger.log(logger.getClass().getName().concat(" disconnecting because it was signed out."));
                break;
            case 2:
                LoopingVideoView videoView = (LoopingVideoView) this.target;
                videoView.errorListener.onError(new ErrorInfo(4));
                break;
            case 3:
                MainActivity mainActivity = (MainActivity) this.target;
                // The refresh loop lives only while hasMore is true; once it is false, nothing
                // reposts and the loop stops.
                if (mainActivity.hasMore) {
                    if (!mainActivity.isPaused && ((WeTalkHelper) mainActivity.apiClient.helper).loadSession() != null && !NativeCallActivity.activeCall) {
                        // Setting isPaused before starting ActivityTask2 keeps later ticks from
                        // starting it again until isPaused is reset. It starts only with a session
                        // loaded and no active native call.
                        mainActivity.isPaused = true;
                        int intValue = mainActivity.sessionGeneration;
                        mainActivity.executor.execute(new ActivityTask2(mainActivity, intValue, 0));
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    MainActivity mainActivity2 = (MainActivity) this.target;
                    long j = currentTimeMillis - mainActivity2.lastRefreshTime;
                    // The refresh threshold is 15 s on the feed tab and 30 s elsewhere. A feed tab
                    // last refreshed 20 s ago reloads; the same gap on another tab does not.
                    long j2 = mainActivity2.currentTab.equals("feed") ? 15000 : 30000;
                    if (j > j2) {
                        ((MainActivity) this.target).loadMoreFeed();
                    }
                    if (((MainActivity) this.target).currentTab.equals("messages")) {
                        ((MainActivity) this.target).loadMessagesIfNeeded();
                    }
                    // The thread tab reloads messages only with a non-empty peer and a loaded
                    // session. The tick then reposts itself after 7000 ms.
                    if (((MainActivity) this.target).currentTab.equals("thread") && !((MainActivity) this.target).peerId.isEmpty() && ((WeTalkHelper) ((MainActivity) this.target).apiClient.helper).loadSession() != null) {
                        ((MainActivity) this.target).loadMessages(false, false);
                    }
                    ((MainActivity) this.target).mainHandler.postDelayed(this, 7000L);
                    break;
                }
                break;
            case 4:
                CommentEditor editor = (CommentEditor) this.target;
                // Comments reload every 15 s until the editor stops being interactive.
                if (editor.isInteractive()) {
                    editor.startLoading();
                    editor.activity.mainHandler.postDelayed(this, 15000L);
                    break;
                }
                break;
            case 5:
                NativeLiveActivity liveActivity = (NativeLiveActivity) this.target;
                if (liveActivity.isPublishing) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    NativeLiveActivity liveActivity2 = (NativeLiveActivity) this.target;
                    // The label shows the live text when cleanupTask is non-null with state "live"
                    // and the preparing text otherwise, passing three language variants to
                    // localize, then the time as m:ss. For example, 125 s shows "2:05".
                    long j3 = (elapsedRealtime - liveActivity2.lastStartTime) / 1000;
                    liveActivity2.statusLabel.setText(((NativeLiveActivity) this.target).localize(((NativeLiveActivity) this.target).cleanupTask != null && "live".equals(((NativeLiveActivity) this.target).cleanupTask.state) ? "● مباشر" : "جارٍ تجهيز البث…", ((NativeLiveActivity) this.target).cleanupTask != null && "live".equals(((NativeLiveActivity) this.target).cleanupTask.state) ? "● Live" : "Preparing stream…", ((NativeLiveActivity) this.target).cleanupTask != null && "live".equals(((NativeLiveActivity) this.target).cleanupTask.state) ? "● En direct" : "Préparation du direct…") + "  " + (j3 / 60) + ":" + String.format(Locale.ROOT, "%02d", Long.valueOf(j3 % 60)));
                    // At 1800 s (30 minutes) the stream is stopped and the clock is not reposted,
                    // which ends the loop.
                    if (j3 >= 1800) {
                        NativeLiveActivity liveActivity3 = (NativeLiveActivity) this.target;
                        liveActivity3.stopStream(liveActivity3.localize("انتهى الحد الأقصى للبث: 30 دقيقة", "The 30 minute limit was reached", "La limite de 30 minutes est atteinte"));
                        break;
                    } else {
                        ((NativeLiveActivity) this.target).mainHandler.postDelayed(this, 1000L);
                        break;
                    }
                }
                break;
            case 6:
                MessagePreviewList confirmAction = (MessagePreviewList) this.target;
                if (confirmAction.isPanelActive()) {
                    confirmAction.loadThreads();
                    confirmAction.mainHandler.postDelayed(this, 15000L);
                    break;
                }
                break;
            case 7:
                NotificationsPanel renderPlaybackFeed = (NotificationsPanel) this.target;
                // The reload continues only while the holder is active with a root layout and
                // currentUser still equals the activity's currentUserId, so a change of user stops
                // the loop.
                if (renderPlaybackFeed.active && renderPlaybackFeed.rootLayout != null && renderPlaybackFeed.currentUser.equals(((MainActivity) renderPlaybackFeed.host.target).currentUserId)) {
                    renderPlaybackFeed.loadPage(false, true);
                    renderPlaybackFeed.handler.postDelayed(this, 15000L);
                    break;
                }
                break;
            case 8:
                SignInHubActivity signInHubActivity = (SignInHubActivity) this.target;
                try {
                    androidx.activity.g_2.b(signInHubActivity);
                    break;
                } catch (IllegalStateException e) {
                    // Only the IllegalStateException carrying exactly this message is swallowed;
                    // any other is rethrown.
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    }
                    throw e;
                }
            case 9:
                androidx.fragment.app.j_2 dialogFragment = (androidx.fragment.app.j_2) this.target;
                dialogFragment.T.onDismiss(dialogFragment.b0);
                break;
            case 10:
                androidx.fragment.app.n_2 fragment = (androidx.fragment.app.n_2) this.target;
                if (fragment.H != null) {
                    fragment.k().getClass();
                    break;
                }
                break;
            case 11:
                androidx.fragment.app.b0_2 fragmentManager = (androidx.fragment.app.b0_2) this.target;
                fragmentManager.y(true);
                break;
            case 12:
                androidx.lifecycle.o_2 liveData = (androidx.lifecycle.o_2) this.target;
                Object obj;
                // Swaps f for o_2.k while holding a, then passes the old value to i outside the
                // lock.
                synchronized (liveData.a) {
                    obj = liveData.f;
                    liveData.f = androidx.lifecycle.o_2.k;
                }
                liveData.i(obj);
                break;
            case 13:
                IOException exception = new IOException("TIMEOUT");
                // The warning is logged only when this timeout is the first to settle the task; if
                // a response already completed it, trySetException returns false.
                if (((TaskCompletion) this.target).trySetException(exception)) {
                    Log.w("Rpc", "No response");
                    break;
                }
                break;
            case 14:
                WakeLockHandle handle = (WakeLockHandle) this.target;
                synchronized (handle.lock) {
                    // The lock is only released if it is still held when the timeout fires.
                    if (handle.isHeld()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(handle.tag).append(" ** IS FORCE-RELEASED ON TIMEOUT **");
                        Log.e("WakeLock", sb.toString());
                        handle.release();
                        // If one release leaves it held, count is forced to 1 and finishRelease
                        // runs.
                        if (handle.isHeld()) {
                            handle.count = 1;
                            handle.finishRelease();
                        }
                    }
                }
                break;
            default:
                // The holder's task runs while its lock is held.
                synchronized (((TaskHolder) this.target).lock) {
                    ((Task) ((TaskHolder) this.target).task).execute();
                }
                break;
        }
    }
}
