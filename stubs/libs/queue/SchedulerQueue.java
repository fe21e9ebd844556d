/*
 * Stand-in for a Firebase datatransport scheduler, under this renamed name (library internals, not
 * runnable here): only the members the app calls.
 */
package queue;

public class SchedulerQueue {
    public void schedule(Object task) {
    }
}
