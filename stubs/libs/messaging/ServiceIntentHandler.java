/*
 * Stand-in for Firebase Cloud Messaging's pending service-intent request (renamed here): the intent
 * and the task completed when it is handled.
 */
package messaging;

import android.content.Intent;

import app.tasks.TaskCompletion;

public class ServiceIntentHandler {
    public Intent intent;
    public TaskCompletion task;
}
