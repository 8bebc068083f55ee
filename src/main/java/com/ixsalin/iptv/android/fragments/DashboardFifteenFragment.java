/*
 * Shows the current connection's recently played movies in a horizontal list, newest play first.
 * On each resume it reads them from AppDatabase.getRecentVods on a BackgroundTask and binds them
 * to a fresh VodSeriesListAdapter2, whose item clicks open MovieSeriesDetailFragment. The host
 * activity must be a DashBoardActivity, because its connectionInfo chooses the connection.
 */
package com.ixsalin.iptv.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.activities.DashBoardActivity;
import com.ixsalin.iptv.android.database.AppDatabase;
import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.media.fouru.player.R;

import java.util.ArrayList;
import java.util.List;

import io.nn.lpop.BackgroundTask;
import io.nn.lpop.VodSeriesListAdapter2;

/** The dashboard's row of the connection's recently watched movies, newest first. */
public class DashboardFifteenFragment extends Fragment {

    /**
     * Set in onCreateView; onResume binds a new adapter to it each time.
     */
    private RecyclerView recentList;

    public DashboardFifteenFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_dashboard_fifteen, container, false);
        recentList = view.findViewById(R.id.recycler_recent);
        // Items run side by side, from left to right.
        recentList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    /** Reloads the row, so a movie played from here is first when the dashboard shows again. */
    @Override
    public void onResume() {
        super.onResume();
        // Cast on the main thread before the task starts; any other host activity throws here.
        DashBoardActivity activity = (DashBoardActivity) requireActivity();
        new BackgroundTask<Void, List<BaseModel>>() {
            @Override
            public List<BaseModel> doInBackground(Void... params) {
                // Copied into a List<BaseModel>, because a list of VodModel is not a
                // List<BaseModel> in Java generics and the adapter takes base models.
                return new ArrayList<>(AppDatabase.getInstance(activity).getRecentVods(activity.connectionInfo.getUid()));
            }

            @Override
            public void onPostExecute(List<BaseModel> movies) {
                // A new adapter replaces the old one each time, so the order read from the
                // database, newest play first, is what the list shows.
                recentList.setAdapter(new VodSeriesListAdapter2(activity, movies, new VodSeriesListAdapter2.VodItemListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder viewHolder, BaseModel model, int position) {
                        // A click opens the movie's detail page for the dashboard's connection.
                        MovieSeriesDetailFragment.open(activity, activity.connectionInfo, model);
                    }

                    @Override
                    public void onItemAdded(int position) {
                    }

                    @Override
                    public void onItemRemoved(int position) {
                    }
                }, activity.connectionInfo, null, false, "", recentList));
            }
        }.execute();
    }

    /** Opens Movie Info of the item at the position; works on an instance that is not attached. */
    public void showDetail(Context context, ConnectionInfoModel connectionInfo, List<BaseModel> items, int position,
                           String playerPackage) {
        // Throws when position is outside items.
        MovieSeriesDetailFragment.show(context, connectionInfo, items.get(position), playerPackage);
    }
}
