package com.ixsalin.iptv.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import java.util.List;

public class MovieSeriesListFragment extends Fragment {

    public static int SPAN_COUNT = 6;

    public MovieSeriesListFragment() {
    }

    public void showDetail(Context context, ConnectionInfoModel connectionInfo, List<BaseModel> items, int position,
                           String playerPackage) {
    }
}
