/*
 * Opens the device calendar's insert screen prefilled for one event: the title from the event
 * JSON, the location from its parsed metadata, a link carrying the URL-encoded event id as the
 * description, and a one-hour slot beginning at startTime. If no app accepts the intent, a toast
 * is shown instead.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.draverio.app.MainActivity;

import org.json.JSONObject;

public final class CalendarEventTask implements Runnable {
    public final MainActivity activity;
    public final JSONObject event;
    public final String eventId;
    public final long startTime;

    public CalendarEventTask(MainActivity activity, JSONObject event, String eventId, long startTime) {
        this.activity = activity;
        this.event = event;
        this.eventId = eventId;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        var activity = this.activity;
        var event = this.event;
        String eventId = this.eventId;
        long startTime = this.startTime;
        // The calendar extras take epoch milliseconds, and 3_600_000 ms is one hour. For example,
        // a start of 1,000,000 gives an end of 4,600,000.
        var intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.optString("title"))
                .putExtra(CalendarContract.Events.EVENT_LOCATION, MainActivity.parseMeta(event).optString("location"))
                .putExtra(CalendarContract.Events.DESCRIPTION, "https://social.example/?event=" + Uri.encode(eventId))
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, startTime + 3_600_000L);
        // startActivity throws when no app handles ACTION_INSERT; the catch turns that failure, or
        // any other exception, into the toast.
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            activity.showToast(activity.localize("لا يوجد تطبيق تقويم", "No calendar app available", "Aucun calendrier disponible"));
        }
    }
}
