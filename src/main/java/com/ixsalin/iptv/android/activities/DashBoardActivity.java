/*
 * Shows one connection's dashboard. The connection comes from the "connectionInfoModel" extra, and
 * its menus come from a BrowserViewModel into a list whose rows each open the screen for that
 * menu's media type. When the connection has no stored menus, a background task inserts the seven
 * defaults and then asks the view model to refresh, so the observer runs again and rebuilds the
 * adapter. Buttons open dialogs that add or remove menus and add channel, VOD or show categories.
 */
package com.ixsalin.iptv.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.fragments.DashboardFifteenFragment;
import com.ixsalin.iptv.android.fragments.l19.CategoryAddFragment;
import com.ixsalin.iptv.android.fragments.l19.MenuAddRemoveFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.BrowserViewModel;
import io.nn.lpop.MediaType;
import io.nn.lpop.PopupListAdapter;
import io.nn.lpop.ViewModelFactory;

/** The home screen of one connection: its dashboard menus, each opening its screen, and the panels that edit them. */
public class DashBoardActivity extends AppCompatActivity {

    /**
     * Set from the intent in onCreate; its uid keys the seeded menus, the category dialogs and the
     * screens that menus launch.
     */
    public ConnectionInfoModel connectionInfo;

    public Fragment currentFragment;

    /** Whether the recording folder is on USB storage (OTG), that is not under the primary external storage. */
    public static boolean isPathOtgSelected() {
        // This is a plain prefix test on the absolute path. For example, with primary storage at
        // /storage/emulated/0, the path /storage/usb1/rec counts as OTG, while
        // /storage/emulated/0/rec does not.
        return !MyApplication.getInstance().getPrefManager().getStoragePath()
                .startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // The extra must be a ConnectionInfoModel, because the next line reads its name straight
        // away.
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        ((TextView) findViewById(R.id.txt_connection_name)).setText(connectionInfo.getFriendly_name());
        RecyclerView menuList = findViewById(R.id.rv_dashboard_menus);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        BrowserViewModel viewModel = ViewModelProviders.of(this, ViewModelFactory.getInstance(this))
                .get(BrowserViewModel.class);
        // Each emission builds a new adapter, and its click lambda captures that emission's list,
        // so a row position maps to the menu shown at that time.
        viewModel.getMenus().observe(this, menus -> {
            List<String> names = new ArrayList<>();
            for (MenuModel menu : menus) names.add(menu.getName());
            menuList.setAdapter(new PopupListAdapter(this, names, (holder, position) -> openMenu(menus.get(position))));
        });
        findViewById(R.id.btn_menus).setOnClickListener(v ->
                new MenuAddRemoveFragment().show(getSupportFragmentManager(), MenuAddRemoveFragment.TAG));
        findViewById(R.id.btn_channel_categories).setOnClickListener(v -> showCategories(MediaType.CHANNEL));
        findViewById(R.id.btn_vod_categories).setOnClickListener(v -> showCategories(MediaType.VOD));
        findViewById(R.id.btn_show_categories).setOnClickListener(v -> showCategories(MediaType.SHOW));
        // commit only schedules the replace, unlike the commitNow the other screens use.
        currentFragment = new DashboardFifteenFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_container, currentFragment).commit();
        // Seeds menus only when the connection has none, so revisits never add duplicates. The
        // defaults are inserted in the order Live TV, 24/7, Movies, Series, Search, History,
        // Reminders.
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                AppDatabase db = AppDatabase.getInstance(DashBoardActivity.this);
                if (db.getMenus(connectionInfo.getUid()).isEmpty()) {
                    addMenu(db, R.string.menu_live_tv, MenuModel.TYPE_LIVE);
                    addMenu(db, R.string.menu_247, MenuModel.TYPE_247);
                    addMenu(db, R.string.menu_movies, MenuModel.TYPE_MOVIE);
                    addMenu(db, R.string.menu_series, MenuModel.TYPE_SERIES);
                    addMenu(db, R.string.menu_search, MenuModel.TYPE_SEARCH);
                    addMenu(db, R.string.menu_history, MenuModel.TYPE_HISTORY);
                    addMenu(db, R.string.menu_reminders, MenuModel.TYPE_REMINDERS);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Refreshing after the inserts have finished lets the observer pick up the seeded
                // menus.
                viewModel.refreshMenus();
            }
        }.execute();
    }

    /**
     * The name is stored as the string resource's localized text, and the category is null, so
     * these menus open their screen without a category_id.
     */
    private void addMenu(AppDatabase db, int name, String mediaType) {
        db.insertOrUpdateMenu(new MenuModel(connectionInfo.getUid(), getString(name), mediaType, null));
    }

    private void showCategories(MediaType type) {
        new CategoryAddFragment(connectionInfo.getUid(), type, connectionInfo)
                .show(getSupportFragmentManager(), CategoryAddFragment.TAG);
    }

    /** Opens the screen of the menu's media type for this connection, on the menu's category if it has one. */
    private void openMenu(MenuModel menu) {
        Class<?> screen;
        // Movies and series share one screen, which tells them apart by the "media_type" extra;
        // search and history share another, which checks for the history type.
        switch (menu.getMedia_type()) {
            case MenuModel.TYPE_LIVE:
                screen = LiveTVActivity.class;
                break;
            case MenuModel.TYPE_247:
                screen = LiveTVActivity247.class;
                break;
            case MenuModel.TYPE_MOVIE:
            case MenuModel.TYPE_SERIES:
                screen = MovieSeriesActivity.class;
                break;
            case MenuModel.TYPE_SEARCH:
            case MenuModel.TYPE_HISTORY:
                screen = UniversalSearchHistoryLiveActivity.class;
                break;
            // Reminders, and any media type not listed above, open the reminder screen.
            default:
                screen = ReminderActivity.class;
        }
        Intent intent = new Intent(this, screen);
        intent.putExtra("connectionInfoModel", connectionInfo);
        intent.putExtra("media_type", menu.getMedia_type());
        // When the id is null the extra is left out entirely, so the target never receives a null
        // category_id.
        if (menu.getCategory_id() != null) intent.putExtra("category_id", menu.getCategory_id());
        startActivity(intent);
    }
}
