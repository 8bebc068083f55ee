package io.nn.lpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.TestServer;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.LiveTVActivity;
import com.ixsalin.iptv.android.activities.LiveTVActivity247;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.PlayerModel;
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

import java.util.Set;

import server.PortalStubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private static final long MINUTE = 60_000;

    private final Context context = MyApplication.getContext();

    private ConnectionInfoModel connection;

    private PortalStubServer server;

    private int updateEvents;

    @Subscribe
    public void onChannelUpdate(ChannelUpdateEvent event) {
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
        AppDatabase.getInstance(context).insertConnection(connection);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        CastManager.castSession = null;
        if (server != null) server.stop();
    }

    // ---- helpers

    private void sql(String sql, Object... args) {
        AppDatabase.getInstance(context).getWritableDatabase().execSQL(sql, args);
    }

    private long number(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        return DatabaseUtils.longForQuery(AppDatabase.getInstance(context).getReadableDatabase(), sql, values);
    }

    private void channel(String type, String streamId, String name, int num, String epgId) {
        sql("INSERT INTO live_channels (connection_id, stream_id, name, num, epg_channel_id, channel_type)"
                + " VALUES (?, ?, ?, ?, ?, ?)", connection.getUid(), streamId, name, num, epgId, type);
    }

    private void epg(String epgId, long start, long end, String title) {
        sql("INSERT INTO epg (epg_channel_id, start_time, end_time, programme_title) VALUES (?, ?, ?, ?)",
                epgId, start, end, title);
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = new Intent(context, type).putExtra("connectionInfoModel", connection);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_channels);
        Wait.until(() -> list.getChildCount() > 0);
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_channels);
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
        row(activity, position).performLongClick();
        PopupWindow[] popup = new PopupWindow[1];
        Wait.until(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && popup[0].isShowing() && ((ViewGroup) popup[0].getContentView()).getChildCount() > 0);
        return (ViewGroup) popup[0].getContentView();
    }

    private static TextView item(ViewGroup menu, String text) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView item = (TextView) menu.getChildAt(i);
            if (item.getText().toString().equals(text)) return item;
        }
        return null;
    }

    private static void choose(Activity activity, int position, String text) {
        item(popup(activity, position), text).performClick();
    }

    private static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String playedUrl(Intent intent) {
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return ((PlayerModel) intent.getSerializableExtra("player_model")).getMedia_url();
    }

    // ---- issue 5: the lists

    @Test
    public void rowsShowTheChannelItsMarksAndItsCurrentProgramme() {
        long now = System.currentTimeMillis();
        channel("live", "11", "News", 1, "news.epg");
        channel("live", "12", "Music", 2, null);
        sql("UPDATE live_channels SET favourite = 1, channelarchive = 1, parental_control = 1 WHERE stream_id = '11'");
        epg("news.epg", now - 10 * MINUTE, now + 20 * MINUTE, "Morning Show");
        LiveTVActivity live = open(LiveTVActivity.class);

        View news = row(live, 0);
        assertEquals("News", text(news, R.id.text_channel_name));
        assertEquals("1", text(news, R.id.text_num));
        assertTrue(shown(live, 0, R.id.img_favourite) && shown(live, 0, R.id.img_archive) && shown(live, 0, R.id.img_lock));
        assertFalse(shown(live, 1, R.id.img_favourite) || shown(live, 1, R.id.img_archive) || shown(live, 1, R.id.img_lock));
        Wait.until(() -> shown(live, 0, R.id.text_current_epg_programme) && shown(live, 0, R.id.relative_epg_detail));
        assertEquals("Morning Show", text(news, R.id.text_current_epg_programme));
        ProgressBar progress = news.findViewById(R.id.progressBar_epg);
        assertEquals(30 * MINUTE, progress.getMax());
        assertTrue(progress.getProgress() >= 10 * MINUTE);
        assertFalse(shown(live, 1, R.id.relative_epg_detail));

        row(live, 1).performClick();
        assertTrue(row(live, 1).isSelected());
        assertFalse(row(live, 0).isSelected());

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

        row(live, 0).performClick();
        Intent play = started(live);
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", playedUrl(play));
        assertEquals("normal", play.getStringExtra("whatfrom"));
        Wait.until(() -> !AppDatabase.getInstance(context).getRecentLiveChannels(connection.getUid()).isEmpty());
        assertEquals("11", AppDatabase.getInstance(context).getRecentLiveChannels(connection.getUid()).get(0).getStream_id());

        // while the multiscreen overlay shows, a click only hides it
        live.findViewById(R.id.multiscreen).setVisibility(View.VISIBLE);
        row(live, 0).performClick();
        assertEquals(View.GONE, live.findViewById(R.id.multiscreen).getVisibility());
        assertNull(shadowOf(live).getNextStartedActivity());

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        row(channels247, 0).performClick();
        assertEquals("http://portal.test/247/demo/pw/21.m3u8", playedUrl(started(channels247)));
    }

    @Test
    public void thePopupPlaysInEachStoredPlayerButTheChosenOne() {
        channel("live", "11", "News", 1, null);
        channel("24_7", "21", "Movies", 1, null);
        sql("INSERT INTO external_players (player_name, player_package_name) VALUES ('VLC', 'org.videolan.vlc'),"
                + " ('MX', 'com.mx.player')");
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("player_live", "com.mx.player").commit();
        LiveTVActivity live = open(LiveTVActivity.class);

        row(live, 0).performClick();
        Intent chosen = started(live);
        assertEquals("com.mx.player", chosen.getPackage());
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", chosen.getDataString());

        ViewGroup menu = popup(live, 0);
        assertNull(item(menu, "com.mx.player"));
        item(menu, "org.videolan.vlc").performClick();
        Intent external = started(live);
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("org.videolan.vlc", external.getPackage());
        assertEquals("http://portal.test/live/demo/pw/11.m3u8", external.getDataString());

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, "org.videolan.vlc");
        assertEquals("http://portal.test/247/demo/pw/21.m3u8", started(channels247).getDataString());
    }

    @Test
    public void favouriteAndArchiveAreStoredMarkedAndSentToTheCloud() throws Exception {
        server = TestServer.start("cloud_recent_fav", "true");
        long now = System.currentTimeMillis();
        channel("live", "11", "News", 1, "news.epg");
        epg("news.epg", now - MINUTE, now + MINUTE, "Morning Show");
        channel("24_7", "21", "Movies", 1, null);
        LiveTVActivity live = open(LiveTVActivity.class);
        String cloudKey = "http://portal.test|demo|" + connection.getUid();

        choose(live, 0, context.getString(R.string.str_add_to_favourite));
        Wait.until(() -> server.cloudLists.containsKey(cloudKey) && number("SELECT favourite FROM live_channels"
                + " WHERE stream_id = '11'") == 1 && shown(live, 0, R.id.img_favourite));
        assertEquals(Set.of("favorite_11"), server.cloudLists.get(cloudKey).get("favorite"));
        assertEquals(1, updateEvents);
        // the row bound again keeps its programme
        Wait.until(() -> shown(live, 0, R.id.text_current_epg_programme));

        choose(live, 0, context.getString(R.string.str_remove_from_favourite));
        Wait.until(() -> server.cloudLists.get(cloudKey).get("favorite").isEmpty()
                && number("SELECT favourite FROM live_channels WHERE stream_id = '11'") == 0);
        assertFalse(shown(live, 0, R.id.img_favourite));

        LiveTVActivity247 channels247 = open(LiveTVActivity247.class);
        choose(channels247, 0, context.getString(R.string.str_addarchive));
        Wait.until(() -> number("SELECT channelarchive FROM live_channels WHERE stream_id = '21'") == 1
                && shown(channels247, 0, R.id.img_archive));
        item(popup(channels247, 0), context.getString(R.string.popup_close)).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
