/*
 * Drives the recording dialogs of CustomDialogs under Robolectric, with the DialogsTest helpers
 * acting as the user: they click, type, press and check refusals on the dialog's views. Setup
 * seeds two channels for connection 7 into AppDatabase. showLive and show247 read those rows back
 * and open the matching dialog. After each step the tests idle the main looper, so posted UI work
 * has run before they assert on views, started intents, stored rows or preferences. The scheduled
 * test also swaps the default time zone and restores it afterwards.
 */
package io.nn.lpop;

import static io.nn.lpop.DialogsTest.calls;
import static io.nn.lpop.DialogsTest.click;
import static io.nn.lpop.DialogsTest.dialog;
import static io.nn.lpop.DialogsTest.press;
import static io.nn.lpop.DialogsTest.refuses;
import static io.nn.lpop.DialogsTest.text;
import static io.nn.lpop.DialogsTest.type;
import static io.nn.lpop.DialogsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelModel;
import com.ixsalin.iptv.android.models.LiveChannelModel247;
import com.media.fouru.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/** The start recording dialogs (simple and scheduled), their folder picker and the SD card permission. */
@RunWith(RobolectricTestRunner.class)
public class RecordingDialogsTest {

    /**
     * Stream address handed to every dialog; the tests expect it back unchanged, as the plugin's
     * downloadUrl extra and in the stored schedule row.
     */
    static final String URL = "http://tv.example/live/u/p/1.m3u8";

    AppCompatActivity activity;

    AppDatabase db;

    @Before
    public void setUp() {
        // calls is a static list shared with DialogsTest, so it is emptied before each test to
        // keep one test's records out of the next.
        calls.clear();
        // setup() takes the activity through its lifecycle to the resumed state before any dialog
        // is shown on it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = AppDatabase.getInstance(activity);
        // One 'live' row ('News') and one '24_7' row ('Films 24/7'), both for connection 7;
        // showLive and show247 take the first row their queries return.
        db.getWritableDatabase().execSQL("INSERT INTO live_channels (connection_id, stream_id, name, channel_type)"
                + " VALUES (7, '1', 'News', 'live'), (7, '2', 'Films 24/7', '24_7')");
    }

    void showLive(String streamName) {
        // The streamName argument becomes the name the dialog starts with; idling afterwards lets
        // the dialog's views appear before the test reads them.
        LiveChannelModel channel = db.getLiveChannels(7).get(0);
        CustomDialogs.showStartRecordingDialog(activity, channel, streamName, URL, new ConnectionInfoModel());
        shadowOf(Looper.getMainLooper()).idle();
    }

    void show247(String streamName) {
        LiveChannelModel247 channel = db.getLiveChannels247(7).get(0);
        CustomDialogs.showStartRecording247Dialog(activity, channel, streamName, URL, new ConnectionInfoModel());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the time in the field's date and time pickers, as a user does. */
    static void pick(int field, long millis) {
        // The Calendar uses the default time zone, so the year, day, hour and minute fed to the
        // pickers are local ones; seconds and milliseconds of millis are dropped.
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        click(field);
        // Clicking the field opens a date picker first; confirming it is what brings up the time
        // picker read below.
        DatePickerDialog date = (DatePickerDialog) dialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog clock = (TimePickerDialog) dialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        clock.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the folder row with that name in the open folder picker. */
    static void openFolder(String name) {
        // A RecyclerView creates its row views only during layout, so it is measured and laid out
        // by hand before its children are scanned; without this getChildCount would stay 0.
        RecyclerView list = (RecyclerView) view(R.id.recycler_storage);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_popup_item)).getText().toString().equals(name)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no laid-out row shows the name, so a missing folder fails the test with
        // that name.
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void simpleRecordingGoesToTheRecordingPlugin() {
        showLive("News 24/7.mp4");
        // The name field drops the extension and turns the slash into a space: "News 24/7.mp4"
        // shows as "News 24 7".
        assertEquals("News 24 7", text(R.id.et_name));
        type(R.id.et_duration, "30");
        // No recording plugin is installed yet, so OK sends the user to SettingsFragmentActivity
        // with the plugin request name.
        press(R.id.btn_ok);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsFragmentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(AppConstants.REQ_PLUGIN_NAME, settings.getStringExtra("req_name"));

        String plugin = CastManager.RECORDING_PLUGIN_PACKAGE;
        PackageInfo installed = new PackageInfo();
        installed.packageName = plugin;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = plugin;
        share.activityInfo.name = plugin + ".RecordActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), share);

        showLive("News 24/7.mp4");
        type(R.id.et_duration, "30");
        press(R.id.btn_ok);
        // The started intent carries the plugin's own intent in EXTRA_INTENT; the checks read that
        // inner intent.
        Intent recording = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(plugin, recording.getPackage());
        // The file name keeps the extension and turns spaces and the slash into underscores.
        assertEquals("News_24_7.mp4", recording.getStringExtra("recoding_file_name"));
        assertEquals(URL, recording.getStringExtra("downloadUrl"));
        // The duration typed as text arrives as an int extra.
        assertEquals(30, recording.getIntExtra("minute", 0));
    }

    @Test
    public void scheduledRecordingIsStoredForItsLocalTimes() {
        TimeZone zone = TimeZone.getDefault();
        // A named zone makes the local picker values differ from UTC; the finally block restores
        // the original so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // Rounds now down to a whole minute and adds 90 minutes, since the pickers set only
            // hour and minute; e.g. 10:17:42 gives 11:47:00.000, far enough ahead to pass the
            // start-in-the-future check.
            long start = (System.currentTimeMillis() / 60_000 + 90) * 60_000;
            show247("Films 24/7");
            // The schedule fields are hidden until this header is clicked.
            click(R.id.header_schedule_recording);
            assertEquals(View.VISIBLE, view(R.id.ll_schedule_recording_field).getVisibility());
            pick(R.id.et_start_time, start);
            pick(R.id.et_end_time, start + 3_600_000);
            // The field shows the picked time in the same form formatMillis produces.
            assertEquals(CustomDialogs.formatMillis(start), text(R.id.et_start_time));
            press(R.id.btn_ok);
            String query = "SELECT showName, channelName, startTime, endTime, url FROM recording_schedules";
            // The row is written off the main thread, so the test polls until it appears.
            Wait.until(() -> DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "recording_schedules") == 1);
            try (Cursor row = db.getReadableDatabase().rawQuery(query, null)) {
                row.moveToFirst();
                // showName gets underscores and ".mp4", while channelName keeps the channel's raw
                // name.
                assertEquals("Films_24_7.mp4", row.getString(0));
                assertEquals("Films 24/7", row.getString(1));
                assertEquals(start, row.getLong(2));
                // The stored end lies one minute (60,000 ms) past the picked end: start +
                // 3,600,000 is stored as start + 3,660,000.
                assertEquals(start + 3_600_000 + 60_000, row.getLong(3));
                assertEquals(URL, row.getString(4));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bothRecordingDialogsRefuseEachWrongInput() {
        long now = System.currentTimeMillis();
        long hour = 3_600_000;
        // Round 0 checks the live dialog and round 1 the 24/7 one.
        for (int i = 0; i < 2; i++) {
            if (i == 0) showLive(""); else show247("");
            refuses(R.id.btn_ok, R.id.et_name, "", activity.getString(R.string.dialog_enter_name));
            type(R.id.et_name, "Show");
            refuses(R.id.btn_ok, R.id.et_duration, "", activity.getString(R.string.dialog_duration_error));
            // Once the schedule is open, the next refusal is about the start time although the
            // duration is still empty.
            click(R.id.header_schedule_recording);
            refuses(R.id.btn_ok, R.id.et_start_time, "", activity.getString(R.string.dialog_enter_start_time));
            // A start one hour in the past passes the "present" check but must later fail the
            // future check.
            type(R.id.et_start_time, CustomDialogs.formatMillis(now - hour));
            refuses(R.id.btn_ok, R.id.et_end_time, "", activity.getString(R.string.dialog_enter_end_time));
            type(R.id.et_end_time, CustomDialogs.formatMillis(now + 2 * hour));
            refuses(R.id.btn_ok, R.id.et_start_time, CustomDialogs.formatMillis(now - hour),
                    "Start time should be greater than current time.");
            // Start two hours ahead and end one hour ahead leaves the end before the start.
            type(R.id.et_start_time, CustomDialogs.formatMillis(now + 2 * hour));
            refuses(R.id.btn_ok, R.id.et_end_time, CustomDialogs.formatMillis(now + hour),
                    "End time should be greater than start time.");
            // Dismissing lets the second round work on a newly shown dialog.
            dialog().dismiss();
        }
        // Refused input neither starts an activity nor, after the looper is idled, leaves a
        // schedule row.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "recording_schedules"));
    }

    @Test
    public void changeFolderPicksAFolderOfTheStorageAndStoresIt() {
        File storage = Environment.getExternalStorageDirectory();
        File recordings = new File(storage, "Recordings");
        // Both folders must be newly created for the assertion to pass, so the picker has real
        // subfolders to list.
        assertTrue(recordings.mkdirs() && new File(storage, "Movies").mkdirs());
        showLive("News");
        click(R.id.btn_change_directory);
        // The picker starts one level above the storage directory, and OK stays hidden there until
        // a deeper folder is opened.
        assertEquals("/storage", text(R.id.text_current_folder));
        assertEquals(View.GONE, view(R.id.btn_ok).getVisibility());

        openFolder(storage.getName());
        assertEquals(storage.getAbsolutePath(), text(R.id.text_current_folder));
        // The ".." row goes up one level, back to the start folder.
        openFolder("..");
        assertEquals("/storage", text(R.id.text_current_folder));
        openFolder(storage.getName());
        openFolder("Recordings");
        assertEquals(View.VISIBLE, view(R.id.btn_ok).getVisibility());
        click(R.id.btn_ok);

        // The chosen folder is saved under storage_path in the app_settings preferences and also
        // shown in the recording dialog.
        assertEquals(recordings.getAbsolutePath(), activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("storage_path", null));
        assertEquals(recordings.getAbsolutePath(), text(R.id.text_recording_path));
    }

    @Test
    public void sdCardFolderAsksForAFolderTreeAndKeepsTheAnswer() {
        // LiveTVActivity is started with a connectionInfoModel extra, here a blank model.
        LiveTVActivity live = Robolectric.buildActivity(LiveTVActivity.class,
                new Intent().putExtra("connectionInfoModel", new ConnectionInfoModel())).setup().get();
        CustomDialogs.showSdPermissionDialog(live, "/storage/1234-ABCD");
        assertEquals("Write access is needed for /storage/1234-ABCD. Choose the folder on the next screen.",
                text(R.id.text_instruction));
        press(R.id.btn_ok);
        // OK asks for a folder tree with ACTION_OPEN_DOCUMENT_TREE as an activity for result.
        Intent ask = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        String tree = "content://com.android.externalstorage.documents/tree/1234-ABCD%3ARecordings";
        // Returning RESULT_OK with the tree Uri makes the activity keep it; the pref manager then
        // gives back the same string.
        shadowOf(live).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        assertEquals(tree, MyApplication.getInstance().getPrefManager().getExternalUrl());
    }
}
