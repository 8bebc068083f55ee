package com.ixsalin.iptv.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.activities.MovieSeriesActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.MenuModel;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.VodSeriesListAdapter;

/** The grid of MovieSeriesActivity's movies or series (of its category, if it has one), in the stored sort order. */
public class MovieSeriesListFragment extends Fragment {

    public static int SPAN_COUNT = 6;

    /** The grid's adapter, once the items are loaded. */
    public VodSeriesListAdapter adapter;

    public MovieSeriesListFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MovieSeriesActivity activity = (MovieSeriesActivity) requireActivity();
        String categoryId = activity.getIntent().getStringExtra("category_id");
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, SPAN_COUNT));
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                AppDatabase database = AppDatabase.getInstance(activity);
                return new ArrayList<>(activity.mediaType.equals(MenuModel.TYPE_SERIES)
                        ? database.getSeries(activity.connectionId, categoryId)
                        : database.getVods(activity.connectionId, categoryId));
            }

            @Override
            public void onPostExecute(List<BaseModel> items) {
                adapter = new VodSeriesListAdapter(activity, items,
                        new MovieSeriesDetailFragment.CardListener(activity, activity.connectionInfo),
                        activity.connectionInfo, null, false, "");
                // An empty filter sorts the items by the stored sort code.
                adapter.filter("");
                grid.setAdapter(adapter);
            }
        }.execute();
        return grid;
    }

    /** Opens Movie/Series Info of the item at the position; works on an instance that is not attached. */
    public void showDetail(Context context, ConnectionInfoModel connectionInfo, List<BaseModel> items, int position,
                           String playerPackage) {
        MovieSeriesDetailFragment.show(context, connectionInfo, items.get(position), playerPackage);
    }
}
