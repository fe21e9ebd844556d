/*
 * Stand-in for a Firebase Cloud Messaging service request (renamed here): the task completed when it
 * is handled.
 */
package support;

import app.tasks.TaskCompletion;

public class ServiceIntentHandler {
    public TaskCompletion queue;
}
