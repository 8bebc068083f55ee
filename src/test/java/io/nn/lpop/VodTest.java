/*
 * Tests the movie, series and episode screens against a database that seed fills before each test.
 * seed adds one xtream connection with three movies, two series, two episodes of s1, two live
 * channels and four recent entries. Screen tests start an activity with the connection and a
 * media_type extra, wait for its list and lay it out by hand. They find cards by text and reach
 * popup entries by long press. Two tests start a TestServer stub and check that a favourite
 * reaches its cloudLists; stopServer stops it afterwards. The last two tests call sortList and the
 * episode row adapter directly, without a screen.
 */
package io.nn.lpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.TestServer;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.activities.UniversalSearchHistoryLiveActivity;
import com.ixsalin.iptv.android.activities.VideoPlayerActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.MovieSeriesDetailFragment;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.PlayerModel;
import com.ixsalin.iptv.android.models.SeriesModel;
import com.ixsalin.iptv.android.models.VodModel;
import com.media.fouru.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.PortalStubServer;

/** Movies, series and episodes: the grid, the detail, the dashboard row, search and history. */
@RunWith(RobolectricTestRunner.class)
public class VodTest {

    private final Context context = MyApplication.getContext();

    /**
     * A new connection is built and inserted in seed before each test.
     */
    private ConnectionInfoModel connection;

    /**
     * Stays null unless a test starts the stub, which is why stopServer checks it.
     */
    private PortalStubServer server;

    @Before
    public void seed() {
        connection = new ConnectionInfoModel();
        connection.setFriendly_name("Home");
        // Every expected play URL and image URL starts with this domain.
        connection.setDomain_url("http://localhost:1");
        connection.setUsername("u");
        connection.setPassword("p");
        connection.setType("xtream");
        AppDatabase.getInstance(context).insertConnection(connection);
        long uid = connection.getUid();
        // Movies: Alpha num 3 with an empty icon, Bravo num 1 favourite with no icon, Charlie num
        // 2 locked; by added time, Bravo is newest and Charlie oldest.
        sql("INSERT INTO vod (connection_id, stream_id, name, num, category_id, category_name, stream_icon, added,"
                + " favourite, parental_control) VALUES (?, 'm1', 'Alpha', 3, 'c1', 'Action', '', '1600000000', 0, 0),"
                + " (?, 'm2', 'Bravo', 1, 'c1', 'Action', NULL, '1700000000', 1, 0),"
                + " (?, 'm3', 'Charlie', 2, 'c1', 'Action', 'http://localhost:1/c.png', '1500000000', 0, 1)", uid, uid, uid);
        // Series: Delta num 1 and older, Echo num 2 and newer.
        sql("INSERT INTO series (connection_id, series_id, name, num, category_id, category_name, stream_icon,"
                + " last_modified) VALUES (?, 's1', 'Delta', 1, 'c2', 'Drama', 'http://localhost:1/d.png', '1650000000'),"
                + " (?, 's2', 'Echo', 2, 'c2', 'Drama', NULL, '1750000000')", uid, uid);
        // Pilot (season 1) is watched and has no image; Second (season 2) has its own image.
        sql("INSERT INTO episodes (connection_id, series_id, id, title, season, movie_image, watched)"
                + " VALUES (?, 's1', 'e1', 'Pilot', '1', NULL, 1), (?, 's1', 'e2', 'Second', '2', 'http://localhost:1/e2.png', 0)",
                uid, uid);
        sql("INSERT INTO live_channels (connection_id, stream_id, name, num) VALUES (?, 'l1', 'Bravo News', 1),"
                + " (?, 'l2', 'Sports', 2)", uid, uid);
        // played_at ranks the recent entries: m3 at 3, m1 at 2, then s1 and l1 at 1.
        sql("INSERT INTO recent (connection_id, stream_id, type, played_at) VALUES (?, 'm1', 'movie', 2),"
                + " (?, 'm3', 'movie', 3), (?, 's1', 'series', 1), (?, 'l1', 'live', 1)", uid, uid, uid, uid);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    // ---- the screens

    @Test
    public void theGridShowsTheCardsInTheStoredOrderAndTheSortButtonReordersIt() {
        MovieSeriesActivity activity = start(MovieSeriesActivity.class, "movie");
        RecyclerView grid = list(activity, R.id.list_container);
        // Cards follow num: Bravo (1), Charlie (2), Alpha (3).
        assertEquals("Bravo Charlie Alpha", names(grid));
        View alpha = card(grid, "Alpha");
        assertTrue(hasText(alpha, "Action"));
        // Alpha's empty icon falls back to the cover_vod drawable.
        assertEquals(R.drawable.cover_vod, shadowOf(((ImageView) alpha.findViewById(R.id.media_image)).getDrawable())
                .getCreatedFromResId());
        assertEquals(View.VISIBLE, card(grid, "Bravo").findViewById(R.id.img_favourite).getVisibility());
        assertEquals(View.VISIBLE, card(grid, "Charlie").findViewById(R.id.img_lock).getVisibility());
        // Calls the focus listener directly; a focused card is scaled to SELECTED_SCALE.
        alpha.getOnFocusChangeListener().onFocusChange(alpha, true);
        assertEquals(VodSeriesListAdapter.SELECTED_SCALE, alpha.getScaleX(), 0.001);

        activity.findViewById(R.id.btn_sort).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        // The Z–A choice saves sort code 4 and reorders the grid by reverse name.
        sort.findViewById(R.id.ll_za).performClick();
        sort.findViewById(R.id.btn_ok).performClick();
        assertEquals(4, MyApplication.getInstance().getPrefManager().getVodSortOrder());
        assertEquals("Charlie Bravo Alpha", names(grid));
    }

    @Test
    public void aMovieOrEpisodeClickPlaysAndRecordsItAndASeriesClickOpensItsEpisodes() {
        MovieSeriesActivity movies = start(MovieSeriesActivity.class, "movie");
        card(list(movies, R.id.list_container), "Bravo").performClick();
        // Movies play from /movie/u/p/<stream id>.mp4.
        assertEquals("http://localhost:1/movie/u/p/m2.mp4", playedUrl(movies));
        // The recent row is written asynchronously, so the test polls for it.
        Wait.until(() -> count("SELECT COUNT(*) FROM recent WHERE stream_id = 'm2' AND type = 'movie'") == 1);

        MovieSeriesActivity series = start(MovieSeriesActivity.class, "series");
        card(list(series, R.id.list_container), "Delta").performClick();
        // A series click opens the "detail" dialog fragment and sets the static posterUrl to the
        // series icon.
        View detail = detail(series);
        assertEquals("http://localhost:1/d.png", MovieSeriesDetailFragment.posterUrl);
        RecyclerView episodes = detail.findViewById(R.id.recycler_episodes);
        Wait.until(() -> episodes.getAdapter() != null);
        View pilot = card(episodes, "Pilot");
        assertTrue(hasText(pilot, "Season 1"));
        // The watched flag of Pilot shows the flwatched marker.
        assertEquals(View.VISIBLE, pilot.findViewById(R.id.flwatched).getVisibility());
        pilot.performClick();
        assertEquals("http://localhost:1/series/u/p/e1.mp4", playedUrl(series));
        // s1 was seeded at played_at 1, so one matching row with a larger value shows its entry
        // was updated and not duplicated.
        Wait.until(() -> count("SELECT COUNT(*) FROM recent WHERE stream_id = 's1' AND type = 'series' AND played_at > 1") == 1);
    }

    @Test
    public void aLongPressPlaysALockedMovieOnlyWithTheParentalPasswordAndShowsItsInfoAndFavourite() throws Exception {
        server = TestServer.start();
        MovieSeriesActivity activity = start(MovieSeriesActivity.class, "movie");
        RecyclerView grid = list(activity, R.id.list_container);
        // Charlie is locked, so Play asks for the parental password; 1234 is refused with an error
        // and starts nothing, while 0000 is accepted.
        choose(card(grid, "Charlie"), "Play");
        Dialog password = ShadowDialog.getLatestDialog();
        EditText field = password.findViewById(R.id.et_password);
        field.setText("1234");
        password.findViewById(R.id.btn_ok).performClick();
        assertEquals(context.getString(R.string.str_error_incorrect_parental_password), field.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        field.setText("0000");
        password.findViewById(R.id.btn_ok).performClick();
        assertEquals("http://localhost:1/movie/u/p/m3.mp4", playedUrl(activity));

        choose(card(grid, "Alpha"), "Movie Info");
        View detail = detail(activity);
        assertTrue(hasText(detail, "Alpha") && hasText(detail, "Action"));
        detail.findViewById(R.id.btn_play).performClick();
        assertEquals("http://localhost:1/movie/u/p/m1.mp4", playedUrl(activity));

        choose(card(grid, "Alpha"), "Add to Favourite");
        // The favourite is sent to the stub in the background, so the test polls cloudHas before
        // checking the local flag and the card's heart.
        Wait.until(() -> cloudHas("favorite_m1"));
        assertEquals(1, count("SELECT favourite FROM vod WHERE stream_id = 'm1'"));
        assertEquals(View.VISIBLE, card(grid, "Alpha").findViewById(R.id.img_favourite).getVisibility());
    }

    @Test
    public void theDashboardRowShowsRecentMoviesWhosePopupOpensInfoAndSyncsAFavourite() throws Exception {
        server = TestServer.start();
        DashBoardActivity activity = start(DashBoardActivity.class, null);
        DashboardFifteenFragment row = new DashboardFifteenFragment();
        // commitNow adds the fragment at once, so its view exists for the lookup that follows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, row).commitNow();
        activity.currentFragment = row;
        RecyclerView recent = row.requireView().findViewById(R.id.recycler_recent);
        Wait.until(() -> recent.getAdapter() != null);
        // The row lists recent movies only, newest first: Charlie (3), then Alpha (2).
        assertEquals("Charlie Alpha", names(recent));

        choose(card(recent, "Alpha"), "Movie Info");
        assertTrue(hasText(detail(activity), "Alpha"));
        choose(card(recent, "Alpha"), "Add to Favourite");
        Wait.until(() -> cloudHas("favorite_m1"));
        assertEquals(1, count("SELECT favourite FROM vod WHERE stream_id = 'm1'"));
    }

    @Test
    public void historyListsRecentItemsAndRemoveFromRecentDropsTheRowAndItsEntry() {
        UniversalSearchHistoryLiveActivity activity = start(UniversalSearchHistoryLiveActivity.class, "universal_history");
        RecyclerView channels = list(activity, R.id.recycler_channels);
        RecyclerView media = list(activity, R.id.recycler_vods);
        assertEquals("Bravo News", names(channels));
        // Movies and series share one list, ordered by played_at: Charlie 3, Alpha 2, Delta 1.
        assertEquals("Charlie Alpha Delta", names(media));

        choose(card(media, "Alpha"), "Remove from Recent");
        // Removal runs asynchronously, so the test waits for the list to change before checking
        // the table.
        Wait.until(() -> names(media).equals("Charlie Delta"));
        assertEquals(0, count("SELECT COUNT(*) FROM recent WHERE stream_id = 'm1'"));
        choose(card(channels, "Bravo News"), "Remove from Recent");
        Wait.until(() -> names(channels).isEmpty());
        assertEquals(0, count("SELECT COUNT(*) FROM recent WHERE stream_id = 'l1'"));
    }

    @Test
    public void searchKeepsTheChannelsMoviesAndSeriesWhoseNameHasTheText() {
        UniversalSearchHistoryLiveActivity activity = start(UniversalSearchHistoryLiveActivity.class, "search");
        RecyclerView channels = list(activity, R.id.recycler_channels);
        RecyclerView media = list(activity, R.id.recycler_vods);
        // With no search text every channel is listed.
        assertEquals("Bravo News Sports", names(channels));
        ((EditText) activity.findViewById(R.id.et_search)).setText("BRAVO");
        assertEquals("Bravo News", names(channels));
        assertEquals("Bravo", names(media));
    }

    // ---- the rules behind them

    @Test
    public void sortCodesOrderMoviesAndSeriesByNumberNewestNameAndReverseName() {
        // Expected orders for codes 1 to 4: by num, newest added first, name A–Z, name Z–A; e.g.
        // code 2 gives Bravo (1700000000), Alpha, Charlie (1500000000).
        String[] movies = {"Bravo Charlie Alpha", "Bravo Alpha Charlie", "Alpha Bravo Charlie", "Charlie Bravo Alpha"};
        String[] series = {"Delta Echo", "Echo Delta", "Delta Echo", "Echo Delta"};
        // The adapter's own list is empty; it serves only for sortList, which reads the sort codes
        // set below.
        VodSeriesListAdapter adapter = new VodSeriesListAdapter(context, new ArrayList<>(), null, connection, null, false, "");
        AppDatabase database = AppDatabase.getInstance(context);
        for (int code = 1; code <= 4; code++) {
            MyApplication.getInstance().getPrefManager().setVodSortOrder(code);
            MyApplication.getInstance().getPrefManager().setSeriesSortOrder(code);
            List<BaseModel> vods = new ArrayList<>(database.getVods(connection.getUid(), null));
            adapter.sortList(vods);
            assertEquals("code " + code, movies[code - 1], names(vods));
            List<BaseModel> shows = new ArrayList<>(database.getSeries(connection.getUid(), "c2"));
            adapter.sortList(shows);
            assertEquals("code " + code, series[code - 1], names(shows));
        }
    }

    @Test
    public void theDashboardCardOfAnEpisodeShowsItsOwnImageElseTheSeriesPoster() {
        // Set first because Pilot has no image of its own and its card is expected to fall back to
        // this poster.
        MovieSeriesDetailFragment.posterUrl = "http://localhost:1/d.png";
        List<BaseModel> episodes = new ArrayList<>(AppDatabase.getInstance(context).getEpisodes(connection.getUid(), "s1"));
        RecyclerView row = new RecyclerView(context);
        row.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(new VodSeriesListAdapter2(context, episodes, null, connection, null, true, "", row));
        // Second shows its own image and Pilot the series poster.
        assertTrue(imageModel(card(row, "Second")).contains("model=http://localhost:1/e2.png"));
        assertTrue(imageModel(card(row, "Pilot")).contains("model=http://localhost:1/d.png"));
    }

    // ---- helpers

    private <T extends Activity> T start(Class<T> screen, String mediaType) {
        // mediaType may be null, as for the dashboard.
        Intent intent = new Intent(context, screen).putExtra("connectionInfoModel", connection)
                .putExtra("media_type", mediaType);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The id may name the RecyclerView itself or a container whose first child is the list.
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) ((ViewGroup) view).getChildAt(0);
        Wait.until(() -> list.getAdapter() != null);
        return list;
    }

    /** The view of the detail dialog that the screen shows. */
    private static View detail(FragmentActivity activity) {
        // The dialog fragment is added after the click, so its tag is polled before its view is
        // read.
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("detail") != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("detail")).requireView();
    }

    /** Lays the list out and returns its row that shows the text. */
    private static View card(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first row, in child order, with a view whose whole text equals the text.
            if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static void layOut(RecyclerView list) {
        // Without a hand-made layout the list would have no child rows to scan.
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 4000);
    }

    /** The names on the list's rows, in order. */
    private static String names(RecyclerView list) {
        layOut(list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.text_name);
            // Media cards use text_name and channel rows text_channel_name; a row with neither
            // makes name null and the call below throw.
            if (name == null) name = list.getChildAt(i).findViewById(R.id.text_channel_name);
            names.append(i == 0 ? "" : " ").append(name.getText());
        }
        return names.toString();
    }

    private static String names(List<BaseModel> items) {
        StringBuilder names = new StringBuilder();
        for (BaseModel item : items) {
            // Only VodModel and SeriesModel are expected here; any other BaseModel would fail the
            // cast.
            names.append(names.length() == 0 ? "" : " ")
                    .append(item instanceof VodModel ? ((VodModel) item).getName() : ((SeriesModel) item).getName());
        }
        return names.toString();
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares with any CharSequence, including styled text; the search walks
        // child views depth-first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Long-presses the card and picks the entry of its popup menu. */
    private static void choose(View card, String entry) {
        // Keeping the previous popup lets the wait notice when the long press has shown a new one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        card.performLongClick();
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's entries are laid out and the one with that text is clicked.
        card((RecyclerView) popup.getContentView().findViewById(R.id.recycler_popup), entry).performClick();
    }

    private static String playedUrl(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The player is started with a serializable PlayerModel whose media URL is the played
        // address.
        return ((PlayerModel) started.getSerializableExtra("player_model")).getMedia_url();
    }

    private static String imageModel(View card) {
        // The tag holds the Glide request set on the image view; its string form names the
        // request's model URL.
        return String.valueOf(card.findViewById(R.id.media_image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    private boolean cloudHas(String streamId) {
        // Reads cloudLists while holding the server's monitor; each value maps list names to sets
        // of stream ids, and a missing favourite list counts as empty.
        synchronized (server) {
            for (Map<String, Set<String>> lists : server.cloudLists.values()) {
                if (lists.getOrDefault("favorite", Set.of()).contains(streamId)) return true;
            }
            return false;
        }
    }

    private void sql(String statement, Object... args) {
        AppDatabase.getInstance(context).getWritableDatabase().execSQL(statement, args);
    }

    private long count(String query) {
        // longForQuery returns the first column of the first row, so it serves both COUNT(*) and
        // the favourite flag.
        return DatabaseUtils.longForQuery(AppDatabase.getInstance(context).getReadableDatabase(), query, null);
    }
}
