package com.ixsalin.iptv.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import java.util.List;

/** A dashboard layout; only its Movie Info (showDetail) is used, by the dashboard rows' popups. */
public class DashboardSixTeenFragment extends Fragment {

    public DashboardSixTeenFragment() {
    }

    public void showDetail(Context context, ConnectionInfoModel connectionInfo, List<BaseModel> items, int position,
                           String playerPackage) {
        MovieSeriesDetailFragment.show(context, connectionInfo, items.get(position), playerPackage);
    }
}
