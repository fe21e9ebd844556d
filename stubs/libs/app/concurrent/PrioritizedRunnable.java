/*
 * Stand-in for a library Runnable wrapper (renamed) that runs its command at a thread priority.
 */
package app.concurrent;

import android.os.Process;

public class PrioritizedRunnable implements Runnable {
    private final Runnable command;
    private final int priority;

    public PrioritizedRunnable(Runnable command, int priority) {
        this.command = command;
        this.priority = priority;
    }

    @Override
    public void run() {
        Process.setThreadPriority(priority);
        command.run();
    }
}
