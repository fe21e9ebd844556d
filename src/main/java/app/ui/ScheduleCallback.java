/*
 * Callback type of the event transport's scheduling task (BitmapPostTask's scheduling
 * constructor), which does not keep it; no member of it is used.
 */
package app.ui;

public interface ScheduleCallback {
}
