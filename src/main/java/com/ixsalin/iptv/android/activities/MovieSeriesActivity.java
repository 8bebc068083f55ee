/*
 * Shows the movie or series list fragment for one connection and wires its Sort button. The chosen
 * sort code is saved to the series or VOD sort preference, depending on the media type, and the
 * list adapter then filters with an empty query so that it reorders. commitNow makes the
 * fragment's transaction run before the click listener that refers to it is set.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.MyApplication;
import com.ixsalin.iptv.android.fragments.MovieSeriesListFragment;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;
import com.media.fouru.player.R;

import io.nn.lpop.CustomDialogs;

/** The movies or series of a connection, in a grid that its Sort button orders. */
public class MovieSeriesActivity extends AppCompatActivity {

    public ConnectionInfoModel connectionInfo;

    public long connectionId;

    /** "movie" or "series", from the extra "media_type". */
    public String mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_series);
        connectionInfo = (ConnectionInfoModel) getIntent().getSerializableExtra("connectionInfoModel");
        connectionId = connectionInfo.getUid();
        // Only an exact "series" value selects series; any other value, including a missing extra,
        // falls back to movies.
        mediaType = MenuModel.TYPE_SERIES.equals(getIntent().getStringExtra("media_type")) ? MenuModel.TYPE_SERIES
                : MenuModel.TYPE_MOVIE;
        MovieSeriesListFragment list = new MovieSeriesListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.list_container, list).commitNow();
        findViewById(R.id.btn_sort).setOnClickListener(v -> CustomDialogs.showSortDialog(this, (dialog, sortCode) -> {
            if (mediaType.equals(MenuModel.TYPE_SERIES)) {
                MyApplication.getInstance().getPrefManager().setSeriesSortOrder(sortCode);
            } else {
                MyApplication.getInstance().getPrefManager().setVodSortOrder(sortCode);
            }
            // If the fragment has not created its adapter yet, only the preference is saved.
            if (list.adapter != null) {
                // An empty filter sorts the items again by the stored code.
                list.adapter.filter("");
            }
        }, mediaType));
    }
}
