/*
 * Covers ReminderActivity by seeding reminder rows in SQL, opening the screen and working its five
 * section views, their rows, popups and dialogs. The constructor inserts a connection for every
 * test instance. remind writes a row for a connection and returns that row's uid, which the delete
 * test also uses as an alarm request code. section, row and choose lay RecyclerViews out by hand,
 * because rows exist only after layout. The tests check which section each reminder lands in, that
 * a running reminder plays its channel, and that delete removes the row and its alarm while cancel
 * and close leave it.
 */
package io.nn.lpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.RemainderTVActivity;
import com.ixsalin.iptv.android.activities.ReminderActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.services.MyIntentService;
import com.media.fouru.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * JUnit makes a new instance for each test, so each test gets its own connection and its own now.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static final long HOUR = 3_600_000L;

    /**
     * now is taken once per instance, so every offset in a test is measured from the same moment.
     */
    private final Context context = MyApplication.getContext();
    private final long now = System.currentTimeMillis();
    private final ConnectionInfoModel connection = new ConnectionInfoModel();

    /**
     * After insertConnection, connection.getUid() serves as the connection_id of the seeded
     * reminders and is what the screen lists.
     */
    public ReminderTest() {
        connection.setDomain_url("http://tv.test");
        connection.setUsername("u");
        connection.setPassword("p");
        AppDatabase.getInstance(context).insertConnection(connection);
    }

    /** Midnight at the start of the day that is the given number of days after today. */
    private static long midnight(int days) {
        // Zeroes the time of day in the default zone, then moves by whole days: midnight(0) is
        // today's start and midnight(1) tomorrow's; Calendar.add carries over month and year ends.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_YEAR, days);
        return day.getTimeInMillis();
    }

    private long remind(long connectionId, String name, long start, long end) {
        // Every reminder gets stream_id '42' and title 'Show'; the play test expects 42 in the
        // stream URL.
        AppDatabase.getInstance(context).getWritableDatabase().execSQL("INSERT INTO reminders (connection_id, stream_id,"
                + " name, programme_title, start_time, end_time) VALUES (?, '42', ?, 'Show', ?, ?)",
                new Object[] {connectionId, name, start, end});
        // Finds the new row by name, so names must be unique per connection within a test; get()
        // throws if no row matches.
        return AppDatabase.getInstance(context).getReminders(connectionId).stream()
                .filter(r -> r.getName().equals(name)).findFirst().get().getUid();
    }

    private ReminderActivity open() {
        Intent intent = new Intent(context, ReminderActivity.class).putExtra("connectionInfoModel", connection);
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
        // The list fills in after the activity starts, so the test waits until the first section
        // has a view.
        Wait.until(() -> section(activity, 0) != null);
        return activity;
    }

    private static ReminderListAdapter.ReminderItemView section(ReminderActivity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recycler_reminders);
        // A 10,000 px tall layout leaves room for all five sections and their nested rows;
        // findViewByPosition returns null for positions not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10_000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 10_000);
        return (ReminderListAdapter.ReminderItemView) list.getLayoutManager().findViewByPosition(index);
    }

    private static View row(ReminderActivity activity, int section, int index) {
        // The row sits inside the nested RecyclerView of its section.
        return section(activity, section).recyclerView.getChildAt(index);
    }

    private static void choose(int option) {
        PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        RecyclerView options = popup.getContentView().findViewById(R.id.recycler_popup);
        // measure(0, 0) asks for an unspecified size, then the 400×400 layout creates the option
        // rows; in these tests option 0 leads to the delete dialog and option 1 closes the popup.
        options.measure(0, 0);
        options.layout(0, 0, 400, 400);
        options.getChildAt(option).performClick();
    }

    @Test
    public void theRemindersAreSortedIntoTheFiveSectionsWithCountsAndEmptyMessages() {
        // Started half an hour ago and ends in half an hour, so it counts as currently running.
        remind(connection.getUid(), "Running", now - HOUR / 2, now + HOUR / 2);
        // Starts halfway between now and midnight and ends at midnight, so it belongs to Today.
        remind(connection.getUid(), "Tonight", now + (midnight(1) - now) / 2, midnight(1));
        // Next week and Later both start two or more days ahead, so Future counts 2.
        remind(connection.getUid(), "Next week", midnight(7), midnight(7) + HOUR);
        remind(connection.getUid(), "Later", midnight(2) + HOUR, midnight(2) + 2 * HOUR);
        // The only reminder for tomorrow belongs to another connection, so Tomorrow shows its
        // empty message.
        remind(connection.getUid() + 1, "Other connection", midnight(1) + HOUR, midnight(1) + 2 * HOUR);
        ReminderActivity activity = open();

        String[][] expected = {
                {"Currently Running", "1 Reminders", null},
                {"Today", "1 Reminders", null},
                {"Tomorrow", "0 Reminders", "No reminder found for tomorrow."},
                {"Future", "2 Reminders", null},
                {"Reminded & Ended", "0 Reminders", "No reminder found."}};
        for (int i = 0; i < expected.length; i++) {
            ReminderListAdapter.ReminderItemView section = section(activity, i);
            assertEquals(expected[i][0], section.headerLabel.getText().toString());
            assertEquals(expected[i][1], section.countText.getText().toString());
            // A section with no reminders shows emptyText and hides its nested list; one with
            // reminders does the reverse.
            boolean empty = expected[i][2] != null;
            assertEquals(empty, section.emptyText.getVisibility() == View.VISIBLE);
            assertEquals(empty, section.recyclerView.getVisibility() != View.VISIBLE);
            if (empty) assertEquals(expected[i][2], section.emptyText.getText().toString());
        }
        assertEquals("Running", ((TextView) row(activity, 0, 0).findViewById(R.id.txt_reminder_channel)).getText());
        assertEquals(2, section(activity, 3).recyclerView.getChildCount());
    }

    @Test
    public void aClickOnARunningReminderPlaysItsChannel() {
        // Running from an hour ago to an hour ahead, it is the first row of Currently Running.
        remind(connection.getUid(), "Sports", now - HOUR, now + HOUR);
        ReminderActivity activity = open();

        row(activity, 0, 0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemainderTVActivity.class.getName(), started.getComponent().getClassName());
        RemainderTVActivity player = Robolectric.buildActivity(RemainderTVActivity.class, started).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        // The stream URL is built from the connection's domain, username and password with the
        // stream id 42 under /live/ and ".m3u8".
        assertEquals("http://tv.test/live/u/p/42.m3u8", shadowOf(video).getVideoURIString());
        assertEquals("Sports", ((TextView) player.findViewById(R.id.txt_media_name)).getText().toString());
    }

    @Test
    public void deleteAsksByNameThenRemovesTheReminderAndItsAlarmCancelKeepsItCloseClosesThePopup() {
        // News starts at one third and Film at one half of the time left today, so both land in
        // Today with News expected as its first row.
        long news = remind(connection.getUid(), "News", now + (midnight(1) - now) / 3, midnight(1));
        long film = remind(connection.getUid(), "Film", now + (midnight(1) - now) / 2, midnight(1));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One alarm per reminder, using the reminder uid as request code; deleting News must leave
        // exactly one scheduled alarm. FLAG_MUTABLE is given because newer Android versions
        // require a mutability flag.
        for (long uid : new long[] {news, film}) {
            alarms.set(AlarmManager.RTC_WAKEUP, now + HOUR, PendingIntent.getBroadcast(context, (int) uid,
                    new Intent(context, MyIntentService.class), PendingIntent.FLAG_MUTABLE));
        }
        ReminderActivity activity = open();

        row(activity, 1, 0).performLongClick();
        choose(0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete News?",
                ((TextView) confirm.findViewById(R.id.text_instruction)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        // Deletion finishes asynchronously, and the toast marks its end.
        Wait.until(() -> "Reminder Removed Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, AppDatabase.getInstance(context).getReminders(connection.getUid()).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("1 Reminders", section(activity, 1).countText.getText().toString());
        assertEquals(1, section(activity, 1).recyclerView.getChildCount());

        row(activity, 1, 0).performLongClick();
        choose(0);
        // Cancel closes the dialog and leaves Film in both the database and the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Film", AppDatabase.getInstance(context).getReminders(connection.getUid()).get(0).getName());
        assertEquals(1, section(activity, 1).recyclerView.getChildCount());

        row(activity, 1, 0).performLongClick();
        PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Option 1 closes the popup without opening a dialog.
        choose(1);
        assertFalse(popup.isShowing());
    }
}
