/*
 * Stand-in for a Firebase datatransport holder (renamed here) of the scheduler it works through.
 */
package messaging;

public class TaskSource {
    public Object scheduler;
}
