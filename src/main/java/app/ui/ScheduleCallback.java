/*
 * Callback of the event transport's scheduling task (BitmapPostTask's scheduling constructor):
 * told null once the event is scheduled, or the error that kept it from being scheduled.
 */
package app.ui;

public interface ScheduleCallback {
    void onSchedule(Exception error);
}
