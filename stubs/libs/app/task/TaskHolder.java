/*
 * Stand-in for a library holder (renamed) of a task and the lock it runs under.
 */
package app.task;

public class TaskHolder {
    public final Object lock = new Object();
    public Object task;
}
