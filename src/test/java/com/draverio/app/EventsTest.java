/*
 * Two events created on days picked in the date picker; the date range keeps one, which the
 * user attends, marks interesting and adds to the calendar. "Upcoming only" keeps today's event.
 */
package com.draverio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.EditText;

import java.util.Calendar;

import app.ui.MapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Events are created through the form, whose date field is set with the date picker, and their
 * cards are located by id.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    // Taps the date field and picks the day (month from 0) in the picker it opens.
    static void pick(EditText field, int year, int month, int day) {
        // The picker is taken to be the most recent dialog. Month is zero-based, so (2030, 4, 12)
        // is 12 May 2030.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the picker's callback, so the field already holds the date
        // when the caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until MarketplaceTest.id finds the new event by its title and returns that id. Titles
     * within one test must differ, because the lookup goes by title.
     */
    static String create(MainActivity app, String title, String place, int year, int month, int day) throws InterruptedException {
        StandIns.tap(app, "Create event");
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        People.field(form, "Title").setText(title);
        People.field(form, "Location").setText(place);
        pick(People.field(form, "Date"), year, month, day);
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.await(() -> !MarketplaceTest.id(app, title).isEmpty());
        return MarketplaceTest.id(app, title);
    }

    @Test
    public void filtersByDateAttendsAndAddsToTheCalendar() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Leila");
        app.openTab("events");
        String fair = create(app, "Book fair", "Rabat", 2030, 4, 12);
        String concert = create(app, "Oud concert", "Fès", 2030, 5, 20);
        // Month 5 is June, so the picker's (2030, 5, 20) is stored as 2030-06-20.
        assertEquals("2030-06-20", MainActivity.parseMeta(app.findEntityById(concert)).optString("date"));
        StandIns.await(() -> MarketplaceTest.card(app, fair) != null && MarketplaceTest.card(app, concert) != null);

        // A start after the end is refused with the app's message.
        pick(StandIns.field(app, "From date"), 2030, 6, 1);
        pick(StandIns.field(app, "To date"), 2030, 5, 30);
        StandIns.tap(app, "Search");
        StandIns.await(() -> ShellTest.hasText(app.contentLayout2, "Check the date range"));
        // After the refused search, the concert card is not shown.
        assertTrue(MarketplaceTest.card(app, concert) == null);
        // A range of 1 to 30 June keeps the concert on 20 June and drops the fair on 12 May.
        pick(StandIns.field(app, "From date"), 2030, 5, 1);
        StandIns.tap(app, "Search");
        StandIns.await(() -> MarketplaceTest.card(app, fair) == null);
        assertTrue(MarketplaceTest.card(app, concert) != null);

        FeedSteps.tap(MarketplaceTest.card(app, concert), "Attend");
        // The wait is for both the stored edge and the card redrawn, so the next tap finds a card.
        StandIns.await(() -> app.hasEdge(app.currentUserId, concert, "rsvp") && MarketplaceTest.card(app, concert) != null);
        FeedSteps.tap(MarketplaceTest.card(app, concert), "Interested");
        StandIns.await(() -> app.hasEdge(app.currentUserId, concert, "interested") && MarketplaceTest.card(app, concert) != null);
        // After both taps, the card shows the Attend action as "Attending ✓".
        assertTrue(ShellTest.hasText(MarketplaceTest.card(app, concert), "Attending ✓"));

        FeedSteps.tap(MarketplaceTest.card(app, concert), "Calendar");
        // Calendar starts an insert intent whose begin time equals MapUtils.parseTimestamp of the
        // event's date.
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Oud concert", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(MapUtils.parseTimestamp("2030-06-20", false), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void upcomingOnlyKeepsTodaysEventAndDropsYesterdays() throws Exception {
        MainActivity app = StandIns.launch();
        People.signUp(app, "Leila");
        app.openTab("events");
        // Today is computed in MapUtils.casablancaZone, so the picked days follow that zone's
        // calendar rather than the device default.
        Calendar day = Calendar.getInstance(MapUtils.casablancaZone);
        String today = create(app, "Poetry evening", "Rabat", day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Calendar.add rolls over month and year boundaries, so on 1 March yesterday is the last
        // day of February.
        day.add(Calendar.DATE, -1);
        String yesterday = create(app, "Film night", "Fès", day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        StandIns.await(() -> MarketplaceTest.card(app, today) != null && MarketplaceTest.card(app, yesterday) != null);

        StandIns.tap(app, "Upcoming only");
        // Upcoming only drops yesterday's event but keeps today's, so an event on the current day
        // counts as upcoming.
        StandIns.await(() -> MarketplaceTest.card(app, yesterday) == null);
        assertTrue(MarketplaceTest.card(app, today) != null);
    }
}
