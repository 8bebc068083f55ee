/*
 * Robolectric tests for the live and 24/7 channel lists, which drive the real activities against a
 * seeded app database and check what the user would see or trigger. Each test seeds rows with sql,
 * channel and epg under the connection saved in saveConnection, then opens an activity with open
 * and acts on rows directly or through the long-press popup (popup, menu, choose). Results are
 * read back from started intents (started, playedUrl, onlyChooser), dialogs and toasts, database
 * counts (number), the stub server's cloud lists (cloud) and the static cast session. Tests that
 * need the server start it themselves, and tearDown stops it, clears the cast session and
 * unregisters from the event bus.
 */
package io.nn.lpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.framework.CastSession;
import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.TestServer;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.SettingsFragmentActivity;
import com.ixsalin.iptv.android.activities.SplashActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.utils.UtilMethods;
import com.media.fouru.player.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import server.PortalStubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /**
     * One minute in milliseconds, matching the epoch-millisecond times stored in the epg table, so
     * that for example 30 * MINUTE is 1,800,000.
     */
    private static final long MINUTE = 60_000;

    private final Context context = MyApplication.getContext();

    /**
     * Rebuilt for every test; its uid ties the seeded channels, recent rows, user_info rows and
     * the cloud key to this one connection.
     */
    private ConnectionInfoModel connection;

    /**
     * Stays null unless a test starts TestServer, which is why tearDown checks it before stopping.
     */
    private PortalStubServer server;

    /**
     * Counts channel update events seen while this instance is registered; the favourite test
     * expects exactly one after a single add.
     */
    private int updateEvents;

    @Subscribe
    public void onChannelUpdate(ChannelUpdateEvent event) {
        // The event bus calls this because saveConnection registers this instance.
        updateEvents++;
    }

    @Before
    public void saveConnection() {
        connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        connection.setDomain_url("http://portal.test");
        connection.setUsername("demo");
        connection.setPassword("pw");
        connection.setType("portal");
        // Inserted before any channel is seeded, because every helper insert and the cloud key
        // read connection.getUid().
        AppDatabase.getInstance(context).insertConnection(connection);
        // Registered per test instance and unregistered in tearDown, so a finished test never
        // keeps receiving events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // castSession is static, so a session set by the cast test would otherwise carry into
        // later tests.
        CastManager.castSession = null;
        if (server != null) server.stop();
    }

    // ---- helpers

    private void sql(String sql, Object... args) {
        // Runs one statement with bound arguments on the writable database; callers pass values in
        // the same order as the question marks.
        AppDatabase.getInstance(context).getWritableDatabase().execSQL(sql, args);
    }

    private long number(String sql, Object... args) {
        // longForQuery binds only strings, so every argument is turned into text first; a long uid
        // of 5 becomes "5".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        // Returns the first column of the first row, so callers select a single COUNT(*) or a
        // single flag column.
        return DatabaseUtils.longForQuery(AppDatabase.getInstance(context).getReadableDatabase(), sql, values);
    }

    private void channel(String type, String streamId, String name, int num, String epgId) {
        // stream_id is stored as text, and channel_type is "live" or "24_7", which decides which
        // of the two activities lists the row.
        sql("INSERT INTO live_channels (connection_id, stream_id, name, num, epg_channel_id, channel_type)"
                + " VALUES (?, ?, ?, ?, ?, ?)", connection.getUid(), streamId, name, num, epgId, type);
    }

    /**
     * start and end are epoch milliseconds; a programme counts as current when now lies between
     * them.
     */
    private void epg(String epgId, long start, long end, String title) {
        sql("INSERT INTO epg (epg_channel_id, start_time, end_time, programme_title) VALUES (?, ?, ?, ?)",
                epgId, start, end, title);
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent(context, type).putExtra("connectionInfoModel", connection);
        // setup() takes the activity through create, start and resume before the list is
        // inspected.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_channels);
        // Returns only after the list has laid out a row, so each test seeds at least one channel
        // of the opened type before calling this.
        Wait.until(() -> list.getChildCount() > 0);
        return activity;
    }

    /** The stub server's list of that type for the connection, read under its lock. */
    private Set<String> cloud(String key, String type) {
        synchronized (server) {
            // The nested defaults turn a missing connection key or list type into an empty set,
            // and the copy lets the caller compare a snapshot taken under the lock.
            return new HashSet<>(server.cloudLists.getOrDefault(key, Map.of()).getOrDefault(type, Set.of()));
        }
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_channels);
        // findViewByPosition gives only rows currently laid out, so tests ask only for the first
        // few positions.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static boolean shown(Activity activity, int position, int viewId) {
        return row(activity, position).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int viewId) {
        return ((TextView) view.findViewById(viewId)).getText().toString();
    }

    /** Long-presses the row and waits for its popup menu. */
    private static ViewGroup popup(Activity activity, int position) {
        // A long click on the row is what opens the channel popup in these activities.
        row(activity, position).performLongClick();
        return menu();
    }

    private static ViewGroup menu() {
        // A one-element array carries the found window out of the lambda, which may only capture
        // effectively final variables.
        PopupWindow[] popup = new PopupWindow[1];
        // Waits for three things in order: a popup exists, it is showing, and its content has been
        // filled with items.
        Wait.until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing() && ((ViewGroup) popup[0].getContentView()).getChildCount() > 0);
        return (ViewGroup) popup[0].getContentView();
    }

    private static TextView item(ViewGroup menu, String text) {
        // Assumes every child of the popup content is a TextView and matches on the full visible
        // text.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = (TextView) menu.getChildAt(i);
            if (item.getText().toString().equals(text)) return item;
        }
        // A null result lets tests assert that an entry is absent, as with the chosen external
        // player.
        return null;
    }

    private static void choose(Activity activity, int position, String text) {
        // Fails with a NullPointerException if no entry carries the given text.
        item(popup(activity, position), text).performClick();
    }

    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields the next start
        // and a later null check proves nothing else was started.
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String playedUrl(Intent intent) {
        // Checks that the in-app player was the target before reading the URL out of its player
        // model.
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return ((PlayerModel) intent.getSerializableExtra("player_model")).getMedia_url();
    }

    // ---- the lists

    @Test
    public void rowsShowTheChannelItsMarksAndItsCurrentProgramme() {
        // The News programme runs from ten minutes ago to twenty minutes ahead, so its progress
        // bar maximum is 30 minutes and its progress is at least 10, since time only moves
        // forward.
        long now = System.currentTimeMillis();
        channel("live", "11", "News", 1, "news.epg");
        channel("live", "12", "Music", 2, null);
        // Only News gets the favourite, archive and lock flags, so the loop below expects each
        // mark on row 0 and none on row 1.
        sql("UPDATE live_channels SET favourite = 1, channelarchive = 1, parental_control = 1 WHERE stream_id = '11'");
        epg("news.epg", now - 10 * MINUTE, now + 20 * MINUTE, "Morning Show");
        LiveTVActivity live = open(LiveTVActivity.class);

        View news = row(live, 0);
        assertEquals("News", text(news, R.id.text_channel_name));
        assertEquals("1", text(news, R.id.text_num));
        for (int mark : new int[]{R.id.img_favourite, R.id.img_archive, R.id.img_lock}) {
            assertTrue(shown(live, 0, mark));
            assertFalse(shown(live, 1, mark));
        }
        // The programme line and the detail block fill in after the rows appear, so this waits
        // rather than asserting at once.
        Wait.until(() -> shown(live, 0, R.id.text_current_epg_programme) && shown(live, 0, R.id.relative_epg_detail));
        assertEquals("Morning Show", text(news, R.id.text_current_epg_programme));
        ProgressBar progress = news.findViewById(R.id.progressBar_epg);
        assertEquals(30 * MINUTE, progress.getMax());
        assertTrue(progress.getProgress() >= 10 * MINUTE);
        // Music has no epg id, so its detail block stays hidden.
        assertFalse(shown(live, 1, R.id.relative_epg_detail));

        // Clicking a row marks it as selected and clears the mark on the previously selected row.
        row(live, 1).performClick();
        assertTrue(row(live, 1).isSelected());
        assertFalse(row(live, 0).isSelected());
        // the playing channel keeps its mark when its row is drawn again
        ((RecyclerView) live.findViewById(R.id.recycler_channels)).getAdapter().notifyItemChanged(1);
        Wait.until(() -> row(live, 1).isSelected());

        // A 24_7 channel may reuse number 1, since it is listed only by the 24/7 activity.
        channel("24_7", "21", "Movies", 1, "movies.epg");
        epg("movies.epg", now - MINUTE, now + MINUTE, "Film");
        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        assertEquals("Movies", text(row(channels247, 0), R.id.text_channel_name));
        Wait.until(() -> shown(channels247, 0, R.id.text_current_epg_programme));
        assertEquals("Film", text(row(channels247, 0), R.id.text_current_epg_programme));
    }

    @Test
    public void aClickPlaysTheChannelInTheChosenPlayerAndRecordsIt() {
        channel("live", "11", "News", 1, null);
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);

        // The stream URL is built as domain + "/live/" + username + "/" + password + "/" + stream
        // id + ".m3u8", giving the URL checked below.
        row(live, 0).performClick();
        Intent play = started(live);
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", playedUrl(play));
        assertEquals("normal", play.getStringExtra("whatfrom"));
        // The play is also recorded once in the recent table under this connection with type live.
        Wait.until(() -> number("SELECT COUNT(*) FROM recent WHERE connection_id = ? AND stream_id = '11'"
                + " AND type = 'live'", connection.getUid()) == 1);

        // while the multiscreen overlay shows, a click only hides it
        live.findViewById(R.id.multiscreen).setVisibility(View.VISIBLE);
        // The multiscreen view was just made visible, so this click must hide it and start
        // nothing.
        row(live, 0).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.multiscreen).getVisibility());
        assertNull(shadowOf(live).getNextStartedActivity());

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        row(channels247, 0).performClick();
        // 24/7 channels use the "/247/" path segment in place of "/live/".
        assertEquals("http://portal.test/247/demo/pw/21.m3u8", playedUrl(started(channels247)));
    }

    @Test
    public void historyPlaysAChannelByItsOwnUrlAndRemoveFromRecentTakesItOut() {
        channel("live", "11", "News", 1, null);
        channel("live", "12", "Sport", 2, null);
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);
        // Playing Sport and Movies leaves two recent rows, which the history list below must show.
        row(live, 1).performClick();
        Wait.until(() -> number("SELECT COUNT(*) FROM recent WHERE stream_id = '12'") == 1);
        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        row(channels247, 0).performClick();
        String url247 = playedUrl(started(channels247));
        Wait.until(() -> number("SELECT COUNT(*) FROM recent WHERE stream_id = '21'") == 1);

        Intent intent = new Intent(context, UniversalSearchHistoryLiveActivity.class)
                .putExtra("connectionInfoModel", connection).putExtra("media_type", "universal_history");
        UniversalSearchHistoryLiveActivity history = Robolectric.buildActivity(UniversalSearchHistoryLiveActivity.class,
                intent).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_channels);
        Wait.until(() -> list.getChildCount() == 2);
        // The order of the two history rows is not fixed here, so the Movies row is located by its
        // name.
        int movies = text(row(history, 0), R.id.text_channel_name).equals("Movies") ? 0 : 1;
        row(history, movies).performClick();
        // History replays the 24/7 channel with the same URL the 24/7 list used.
        assertEquals(url247, playedUrl(started(history)));
        assertEquals("Sport", text(row(history, 1 - movies), R.id.text_channel_name));
        choose(history, 1 - movies, context.getString(R.string.longpressed_popup_remove_from_recent));
        // Removing from recent shrinks the adapter and deletes the Sport recent row as well.
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(0, number("SELECT COUNT(*) FROM recent WHERE stream_id = '12'"));
    }

    @Test
    public void thePopupPlaysInEachStoredPlayerButTheChosenOne() {
        channel("live", "11", "News", 1, null);
        channel("24_7", "21", "Movies", 1, null);
        // Two external players are stored, and the live player preference picks MX, so a plain
        // click must go to MX.
        sql("INSERT INTO external_players (player_name, player_package_name) VALUES ('VLC', 'org.videolan.vlc'),"
                + " ('MX', 'com.mx.player')");
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("player_live", "com.mx.player").commit();
        LiveTVActivity live = open(LiveTVActivity.class);

        row(live, 0).performClick();
        Intent chosen = started(live);
        // An external player start carries the player package and the stream URL as its data.
        assertEquals("com.mx.player", chosen.getPackage());
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", chosen.getDataString());

        ViewGroup menu = popup(live, 0);
        // Popup entries are labelled with package names, and the preferred player is left out of
        // the list.
        assertNull(item(menu, "com.mx.player"));
        item(menu, "org.videolan.vlc").performClick();
        Intent external = started(live);
        // The other stored players are started with ACTION_VIEW on the same live stream URL.
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("org.videolan.vlc", external.getPackage());
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", external.getDataString());

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, "org.videolan.vlc");
        assertEquals("http://portal.test/247/demo/pw/21.m3u8", started(channels247).getDataString());
    }

    @Test
    public void favouriteAndArchiveAreStoredMarkedAndSentToTheCloud() throws Exception {
        // The cloud lists are kept by the stub server, so this test starts it first.
        server = TestServer.start();
        long now = System.currentTimeMillis();
        channel("live", "11", "News", 1, "news.epg");
        epg("news.epg", now - MINUTE, now + MINUTE, "Morning Show");
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);
        // Cloud lists are keyed by domain, username and connection uid joined with "|".
        String cloudKey = "http://portal.test|demo|" + connection.getUid();

        choose(live, 0, context.getString(R.string.str_add_to_favourite));
        // One add must reach all three places: the cloud "favorite" list as favorite_11, the
        // favourite column and the row's mark.
        Wait.until(() -> cloud(cloudKey, "favorite").equals(Set.of("favorite_11")) && number("SELECT favourite"
                + " FROM live_channels WHERE stream_id = '11'") == 1 && shown(live, 0, R.id.img_favourite));
        assertEquals(1, updateEvents);
        // the row bound again keeps its programme
        Wait.until(() -> shown(live, 0, R.id.text_current_epg_programme));

        // Removing undoes the same three effects: the cloud list empties, the column returns to 0
        // and the mark hides.
        choose(live, 0, context.getString(R.string.str_remove_from_favourite));
        Wait.until(() -> cloud(cloudKey, "favorite").isEmpty()
                && number("SELECT favourite FROM live_channels WHERE stream_id = '11'") == 0
                && !shown(live, 0, R.id.img_favourite));

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, context.getString(R.string.str_addarchive));
        // Archiving a 24/7 channel sets channelarchive and shows the archive mark, with no cloud
        // check here.
        Wait.until(() -> number("SELECT channelarchive FROM live_channels WHERE stream_id = '21'") == 1
                && shown(channels247, 0, R.id.img_archive));
        // The close entry dismisses the popup without any other action.
        item(popup(channels247, 0), context.getString(R.string.popup_close)).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    // ---- the rest of the popup

    private void install(String packageName, String... shareActivities) {
        // Registers the package with the shadow package manager so the app sees it as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        for (String name : shareActivities) {
            ResolveInfo share = new ResolveInfo();
            share.activityInfo = new ActivityInfo();
            share.activityInfo.packageName = packageName;
            // Each share activity is named package + "." + name, so "Record" resolves to the
            // plugin's Record activity.
            share.activityInfo.name = packageName + "." + name;
            // Every share target is registered against ACTION_SEND with any type, so repeated
            // calls add to the same resolve list.
            Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, share);
        }
    }

    /** The one chooser started: its first target, with the other matching app as its initial intent. */
    private static Intent onlyChooser(Activity activity) {
        Intent chooser = started(activity);
        // Fails if a second start follows the chooser, so exactly one start is allowed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Exactly one initial intent is expected, which is the second installed share target.
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    private static String timeShift(String streamId, long start, int minutes) {
        // The start time is formatted in UTC, so tests using this also store a UTC timezone in
        // user_info for the connection.
        return "http://portal.test/streaming/timeshift.php?username=demo&password=pw&stream=" + streamId
                + "&start=" + UtilMethods.formatTime(start, "UTC") + "&duration=" + minutes;
    }

    @Test
    public void startRecordingHandsTheStreamToThePluginOrOpensItsPage() {
        channel("live", "11", "News", 1, null);
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);
        String startRecording = context.getString(R.string.dialog_start_recording);
        // With the recording plugin not installed, this opens the settings page asking for it.
        choose(live, 0, startRecording);
        Intent page = started(live);
        assertEquals(SettingsFragmentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Recording Plugin", page.getStringExtra("reqfor"));

        // After the plugin is installed with two share activities, start recording offers a
        // chooser led by Record.
        install(CastManager.RECORDING_PLUGIN_PACKAGE, "Record", "Schedule");
        choose(live, 0, startRecording);
        assertEquals(CastManager.RECORDING_PLUGIN_PACKAGE + ".Record", onlyChooser(live).getComponent().getClassName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("News", ((TextView) dialog.findViewById(R.id.et_name)).getText().toString());
        ((TextView) dialog.findViewById(R.id.et_duration)).setText("30");
        click(dialog, R.id.btn_ok);
        Intent recording = onlyChooser(live);
        // The file name is the dialog name with ".mp4" appended, and the URL is the live stream
        // URL.
        assertEquals("News.mp4", recording.getStringExtra("recoding_file_name"));
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", recording.getStringExtra("downloadUrl"));
        assertEquals(30, recording.getIntExtra("minute", 0));

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, startRecording);
        onlyChooser(channels247);
        // For a 24/7 channel the chooser is started and the recording dialog is still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScheduledRecordingIsSavedAndMarksTheRow() {
        install(CastManager.RECORDING_PLUGIN_PACKAGE, "Record");
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, context.getString(R.string.dialog_start_recording));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_name)).setText("Late Film");
        // The schedule header switches the dialog to start and end fields, filled below in the
        // dd-MM-yyyy HH:mm format.
        click(dialog, R.id.header_schedule_recording);
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        ((TextView) dialog.findViewById(R.id.et_start_time)).setText(format.format(now + 60 * MINUTE));
        ((TextView) dialog.findViewById(R.id.et_end_time)).setText(format.format(now + 120 * MINUTE));
        assertFalse(shown(channels247, 0, R.id.img_recording));
        click(dialog, R.id.btn_ok);
        assertFalse(dialog.isShowing());
        // The saved show name has the space in "Late Film" replaced by an underscore and ".mp4"
        // appended, giving Late_Film.mp4.
        Wait.until(() -> number("SELECT COUNT(*) FROM recording_schedules WHERE showName = 'Late_Film.mp4'"
                + " AND channelName = 'Movies' AND url = 'http://portal.test/247/demo/pw/21.m3u8'") == 1);
        // The recording mark is checked on a freshly opened list that reads the saved schedule.
        LiveTVActivity247 reopened = open(LiveTVActivity247.class);
        Wait.until(() -> shown(reopened, 0, R.id.img_recording));
    }

    @Test
    public void cloudTimeShiftPlaysTheCurrentProgrammeInThePluginOrAfterOneWarningInTheApp() {
        long now = System.currentTimeMillis();
        // Every programme starts ten minutes ago, so durations are end minus start: News 30, Sport
        // 15 and Movies 60 minutes.
        long start = now - 10 * MINUTE;
        sql("INSERT INTO user_info (connection_id, timezone) VALUES (?, 'UTC')", connection.getUid());
        channel("live", "11", "News", 1, "news.epg");
        channel("live", "12", "Sport", 2, "sport.epg");
        channel("24_7", "21", "Movies", 1, "movies.epg");
        epg("news.epg", start, now + 20 * MINUTE, "Morning Show");
        epg("movies.epg", start, now + 50 * MINUTE, "Film");
        LiveTVActivity live = open(LiveTVActivity.class);
        String timeShift = context.getString(R.string.str_cloud_time_shift);

        // The first time shift without the plugin shows a warning; cancelling it still plays in
        // the app with whatfrom catchup.
        choose(live, 0, timeShift);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        click(warning, R.id.btn_cancel);
        Intent play = started(live);
        assertEquals(timeShift("11", start, 30), playedUrl(play));
        assertEquals("catchup", play.getStringExtra("whatfrom"));
        // The warning is shown only once, so a second choice plays at once and no new dialog is
        // showing.
        choose(live, 0, timeShift);
        assertEquals(timeShift("11", start, 30), playedUrl(started(live)));
        assertFalse(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());

        // Resetting the shown flag brings the warning back, and its OK button opens the page
        // asking for the plugin.
        MyApplication.getInstance().getPrefManager().setMxPluginAlertShown(false);
        choose(live, 0, timeShift);
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        assertEquals("Purple MX Plugin", started(live).getStringExtra("reqfor"));
        // a channel listed without a guide gets one later
        epg("sport.epg", start, now + 5 * MINUTE, "Match");
        // Sport's programme was added after the list opened, yet its 15-minute duration is used,
        // so the guide is read when the entry is chosen.
        choose(live, 1, timeShift);
        assertEquals(timeShift("12", start, 15), playedUrl(started(live)));

        // Once the plugin is installed, time shift goes to the plugin package with the time-shift
        // URL as data.
        install(CastManager.MX_PLUGIN_PACKAGE);
        choose(live, 0, timeShift);
        Intent plugin = started(live);
        assertEquals(CastManager.MX_PLUGIN_PACKAGE, plugin.getPackage());
        assertEquals(timeShift("11", start, 30), plugin.getDataString());
        choose(live, 1, timeShift);
        assertEquals(timeShift("12", start, 15), started(live).getDataString());

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, timeShift);
        assertEquals(timeShift("21", start, 60), started(channels247).getDataString());
        // a channel given by its full address has no portal stream to shift
        channel("24_7", "http://cdn.test/film.m3u8", "Film", 2, "movies.epg");
        LiveTVActivity247 reopened = open(LiveTVActivity247.class);
        // The default handler is swapped for one that records any uncaught throwable, then
        // restored before the check.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The channel whose stream id is a full URL is chosen first; the first start seen must
        // still be row 0's, proving it started nothing.
        choose(reopened, 1, timeShift);
        choose(reopened, 0, timeShift);
        assertEquals(timeShift("21", start, 60), started(reopened).getDataString());
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertNull(crash[0]);
        // Nothing beyond that single start was queued.
        assertNull(shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void cloudCatchUpListsThePastProgrammesOfTheSelectedChannel() {
        long now = System.currentTimeMillis();
        // A UTC timezone keeps the app's time formatting in line with the timeShift helper.
        sql("INSERT INTO user_info (connection_id, timezone) VALUES (?, 'UTC')", connection.getUid());
        channel("live", "11", "News", 1, "news.epg");
        channel("live", "12", "Sport", 2, "sport.epg");
        channel("24_7", "21", "Movies", 1, "movies.epg");
        // Sport has one past programme and one current one; only the past Match is listed, so the
        // list holds one item.
        epg("sport.epg", now - 90 * MINUTE, now - 30 * MINUTE, "Match");
        epg("sport.epg", now - 30 * MINUTE, now + 30 * MINUTE, "Studio");
        epg("movies.epg", now - 200 * MINUTE, now - 80 * MINUTE, "Film");
        LiveTVActivity live = open(LiveTVActivity.class);

        assertTrue(row(live, 1).requestFocus());
        choose(live, 1, context.getString(R.string.str_cloud_catchup));
        ListView list = live.findViewById(R.id.list_catchup);
        Wait.until(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Match", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent play = started(live);
        // Match ran from 90 to 30 minutes ago, giving a 60-minute duration from its own start.
        assertEquals(timeShift("12", now - 90 * MINUTE, 60), playedUrl(play));
        assertEquals("catchup", play.getStringExtra("whatfrom"));

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, context.getString(R.string.str_cloud_catchup));
        ListView list247 = channels247.findViewById(R.id.list_catchup);
        Wait.until(() -> list247.getVisibility() == View.VISIBLE);
        list247.performItemClick(null, 0, 0);
        // Film ran from 200 to 80 minutes ago, so the 24/7 catch-up plays 120 minutes.
        assertEquals(timeShift("21", now - 200 * MINUTE, 120), playedUrl(started(channels247)));
    }

    @Test
    public void defaultChannelAndCastGoToTheCloudAndTheCastSession() throws Exception {
        server = TestServer.start();
        // A fresh cast session lets the cast entry store its media URL and title where the test
        // can read them.
        CastManager.castSession = new CastSession();
        channel("live", "11", "News", 1, null);
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);
        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        String cloudKey = "http://portal.test|demo|" + connection.getUid();

        choose(live, 0, context.getString(R.string.str_default_channel));
        choose(channels247, 0, context.getString(R.string.str_default_channel));
        // Default channels from both lists land in one "defaultplay" list under the connection
        // key, one entry per stream id.
        Wait.until(() -> cloud(cloudKey, "defaultplay").equals(Set.of("defaultplay_11", "defaultplay_21")));

        choose(live, 0, context.getString(R.string.longpressed_popup_play_with_cast));
        // Casting sets the session's media URL to the same stream URL a click would play, and its
        // title to the channel name.
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", CastManager.castSession.mediaUrl);
        assertEquals("News", CastManager.castSession.mediaTitle);
        choose(channels247, 0, context.getString(R.string.longpressed_popup_play_with_cast));
        assertEquals("http://portal.test/247/demo/pw/21.m3u8", CastManager.castSession.mediaUrl);
    }

    @Test
    public void reportChannelSendsThePickedIssueAndItsHelpButtonsWork() throws Exception {
        server = TestServer.start();
        channel("live", "11", "News", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);
        String report = context.getString(R.string.channel_reporting);

        choose(live, 0, report);
        // The report button in the first dialog opens the issue dialog read next.
        click(ShadowDialog.getLatestDialog(), R.id.btn_report_channel);
        Dialog issues = ShadowDialog.getLatestDialog();
        click(issues, R.id.btn_send);
        // Sending before an issue is picked only shows a toast and keeps the dialog open.
        assertEquals(context.getString(R.string.report_pick_issue), ShadowToast.getTextOfLatestToast());
        click(issues, R.id.txt_issue);
        // The issue field opens a popup menu of issues, found through the same popup lookup used
        // for channel rows.
        item(menu(), "Channel is not loading").performClick();
        click(issues, R.id.btn_send);
        // The report is sent to the stub server and the issue dialog is dismissed.
        Wait.until(() -> !server.reports.isEmpty() && !issues.isShowing());
        Map<String, String> sent = server.reports.get(0);
        assertEquals("Channel is not loading", sent.get("issue"));
        // The report carries the channel name, stream id, connection name, domain and username.
        assertEquals("News|11|Home|http://portal.test|demo", String.join("|", sent.get("channel_name"),
                sent.get("stream_id"), sent.get("connection_name"), sent.get("url"), sent.get("user")));

        // A file placed in the cache directory must be deleted by the clear-cache button.
        File cached = new File(context.getCacheDir(), "logo.png");
        assertTrue(cached.createNewFile());
        choose(live, 0, report);
        click(ShadowDialog.getLatestDialog(), R.id.btn_clearcache);
        assertFalse(cached.exists());
        choose(live, 0, report);
        click(ShadowDialog.getLatestDialog(), R.id.btn_restart_app);
        // The restart button starts the splash activity.
        assertEquals(SplashActivity.class.getName(), started(live).getComponent().getClassName());
    }
}
