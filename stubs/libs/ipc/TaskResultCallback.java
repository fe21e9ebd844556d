/*
 * Stand-in for a Play services status-callback binder stub (renamed) that would settle a task;
 * no remote side calls it here.
 */
package ipc;

import android.os.Binder;

import tasks.TaskCompletion;

public class TaskResultCallback extends Binder {
    public TaskResultCallback(TaskCompletion completion, int kind) {
    }
}
