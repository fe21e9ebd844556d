/*
 * Stand-in for a library task callback (renamed) run under its holder's lock.
 */
package app.task;

public interface Task {
    void execute();
}
