/*
 * Drives DashBoardActivity under Robolectric with one saved connection and checks the menu rows on
 * the dashboard, the add/remove panels that change them, and the screens each row opens. Each test
 * seeds the database first, through saveConnection and optional raw category rows, and only then
 * builds the activity with open or a controller. The helpers read state from views alone. rows
 * collects the dashboard's row texts, panel clicks a button and waits for the dialog's grid to
 * reach a given item count, checked reads a grid row's checkbox, and click taps a laid-out row.
 * Work that finishes in the background is awaited with Wait.until, which idles the main looper
 * between polls.
 */
package com.ixsalin.iptv.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.Wait;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.l19.CategoryAddFragment;
import com.ixsalin.iptv.android.fragments.l19.MenuAddRemoveFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.media.fouru.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test runs on a 960x720 dp screen, so the dashboard is laid out the same way in each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h720dp")
public class DashboardTest {

    /**
     * The same object is saved in the database and passed to the activity in the intent, and its
     * getUid value keys the category rows and menus the tests read back.
     */
    private final ConnectionInfoModel connection = new ConnectionInfoModel();

    private AppDatabase db;

    /**
     * Runs before each test, so the connection is in the database before any dashboard opens.
     */
    @Before
    public void saveConnection() {
        connection.setFriendly_name("Home");
        db = AppDatabase.getInstance(MyApplication.getContext());
        db.insertConnection(connection);
    }

    @Test
    public void theMenuPanelPutsAMenuOnTheDashboardOrTakesItOff() {
        // A first open of a fresh connection shows the seven default menus.
        DashBoardActivity dashboard = open(7);
        assertTrue(dashboard.currentFragment instanceof DashboardFifteenFragment);
        // The menu panel lists the same seven menus, and row 0 starts ticked because that menu is
        // on the dashboard.
        RecyclerView grid = panel(dashboard, R.id.btn_menus, MenuAddRemoveFragment.TAG, 7);
        DialogFragment panel = (DialogFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag(MenuAddRemoveFragment.TAG);
        // The panel dialog's window is placed at the bottom and end edges.
        assertEquals(Gravity.END | Gravity.BOTTOM, panel.getDialog().getWindow().getAttributes().gravity);
        assertTrue(checked(grid, 0));
        click(grid, 0);
        // Both the row count and the checkbox change in the background, so the wait needs both
        // before the test goes on.
        Wait.until(() -> rows(dashboard).size() == 6 && !checked(grid, 0));
        assertFalse(rows(dashboard).contains("Live TV"));
        // A second tap on the same row puts the menu back and ticks it again.
        click(grid, 0);
        Wait.until(() -> rows(dashboard).size() == 7 && checked(grid, 0));
    }

    @Test
    public void aPickedCategoryBecomesADashboardMenuThatOpensItsCategory() {
        // Two live categories make the category panel show two rows, and row 1 is the one named
        // News.
        category("10", "Sports", "live");
        category("11", "News", "live");
        DashBoardActivity dashboard = open(7);
        RecyclerView grid = panel(dashboard, R.id.btn_channel_categories, CategoryAddFragment.TAG, 2);
        assertFalse(checked(grid, 1));
        click(grid, 1);
        Wait.until(() -> rows(dashboard).contains("News") && checked(grid, 1));
        // The picked category is added as an eighth row at position 7, after the seven defaults,
        // and it opens LiveTVActivity for category id "11".
        click(dashboard.findViewById(R.id.rv_dashboard_menus), 7);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("category_id"));
    }

    @Test
    public void anOpenCategoryPanelIsBuiltAgainWithItsCategoriesWhenTheScreenIsRecreated() {
        category("10", "Sports", "live");
        // A controller, not only the activity, is kept so the test can recreate the screen.
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent().putExtra("connectionInfoModel", connection)).setup();
        panel(controller.get(), R.id.btn_channel_categories, CategoryAddFragment.TAG, 1);
        // A button id of 0 skips the click, so the recreated activity has to rebuild the open
        // panel by itself and load its one category again.
        panel(controller.recreate().get(), 0, CategoryAddFragment.TAG, 1);
    }

    @Test
    public void eachDefaultMenuOpensItsScreenForTheConnection() {
        DashBoardActivity dashboard = open(7);
        // screens and types are parallel arrays: index i holds the screen and media_type expected
        // from dashboard row i.
        Class<?>[] screens = {LiveTVActivity.class, LiveTVActivity247.class, MovieSeriesActivity.class,
                MovieSeriesActivity.class, UniversalSearchHistoryLiveActivity.class,
                UniversalSearchHistoryLiveActivity.class, ReminderActivity.class};
        String[] types = {"live", "247", "movie", "series", "search", "universal_history", "reminders"};
        for (int i = 0; i < screens.length; i++) {
            click(dashboard.findViewById(R.id.rv_dashboard_menus), i);
            // getNextStartedActivity hands back each started intent only once, so every pass of
            // the loop sees the intent from its own click.
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("media_type"));
            assertEquals(connection.getUid(),
                    ((ConnectionInfoModel) next.getSerializableExtra("connectionInfoModel")).getUid());
        }
    }

    @Test
    public void theDefaultMenusComeOnlyOnceAndATakenOffCategoryComesBackWhenPicked() {
        category("20", "Drama", "series");
        // The first open creates the default menus; the edits below then change the stored rows
        // directly.
        open(7);
        MenuModel live = db.getMenus(connection.getUid()).get(0);
        live.setSelected(false);
        db.insertOrUpdateMenu(live);
        MenuModel drama = db.getShowCategoryMenus(connection.getUid()).get(0);
        // The Drama menu is saved once as it comes and once more unselected, which leaves it
        // stored but taken off.
        db.insertOrUpdateMenu(drama);
        drama.setSelected(false);
        db.insertOrUpdateMenu(drama);
        // Six rows show that the defaults are not added a second time and that the unselected Live
        // menu stays off.
        DashBoardActivity dashboard = open(6);
        // The VOD category panel is empty because the only category has the media type series.
        assertEquals(0, panel(dashboard, R.id.btn_vod_categories, CategoryAddFragment.TAG, 0).getAdapter().getItemCount());
        ((DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(CategoryAddFragment.TAG)).dismiss();
        // The show category panel still lists Drama, and ticking it brings it back onto the
        // dashboard.
        RecyclerView grid = panel(dashboard, R.id.btn_show_categories, CategoryAddFragment.TAG, 1);
        click(grid, 0);
        Wait.until(() -> rows(dashboard).contains("Drama") && checked(grid, 0));
    }

    @Test
    public void theRecordingFolderIsOnOtgWhenNotUnderThePrimaryStorage() {
        // The default storage path does not count as OTG, while a path under /mnt/media_rw does.
        assertFalse(DashBoardActivity.isPathOtgSelected());
        MyApplication.getInstance().getPrefManager().setStoragePath("/mnt/media_rw/1A2B-3C4D/Recordings");
        assertTrue(DashBoardActivity.isPathOtgSelected());
    }

    /**
     * Menus load in the background, so the row count is checked only after the first row has
     * appeared.
     */
    private DashBoardActivity open(int menus) {
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class,
                new Intent().putExtra("connectionInfoModel", connection)).setup().get();
        Wait.until(() -> !rows(dashboard).isEmpty());
        assertEquals(menus, rows(dashboard).size());
        return dashboard;
    }

    /**
     * Categories are written with raw SQL and bound values, so no app code runs when the test data
     * is seeded.
     */
    private void category(String id, String name, String mediaType) {
        db.getWritableDatabase().execSQL("INSERT INTO categories (connection_id, category_id, category_name, media_type)"
                + " VALUES (?,?,?,?)", new Object[]{connection.getUid(), id, name, mediaType});
    }

    /**
     * The one-element array lets the lambda hand out the grid found on its last poll. The wait
     * ends only when the dialog, its view, its grid and its adapter all exist and the adapter
     * holds exactly rows items.
     */
    private static RecyclerView panel(DashBoardActivity dashboard, int button, String tag, int rows) {
        if (button != 0) dashboard.findViewById(button).performClick();
        RecyclerView[] grid = new RecyclerView[1];
        Wait.until(() -> {
            DialogFragment panel = (DialogFragment) dashboard.getSupportFragmentManager().findFragmentByTag(tag);
            grid[0] = panel == null || panel.getView() == null ? null : panel.getView().findViewById(R.id.recycler_sf);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() == rows;
        });
        return grid[0];
    }

    /**
     * Only attached child views are read, so the list holds the rows that are laid out, not the
     * adapter's count, and each child has to be a TextView.
     */
    private static List<String> rows(DashBoardActivity dashboard) {
        RecyclerView list = dashboard.findViewById(R.id.rv_dashboard_menus);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i)).getText().toString());
        return names;
    }

    /**
     * Returns false both for a row with no view holder, because it is not laid out, and for a row
     * whose checkbox is clear.
     */
    private static boolean checked(RecyclerView grid, int position) {
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(position);
        return row != null && ((CheckBox) row.itemView.findViewById(R.id.chk_on_dashboard)).isChecked();
    }

    /**
     * Throws NullPointerException when the position has no view holder, so it only works on rows
     * that are laid out.
     */
    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
