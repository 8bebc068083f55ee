package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

/** A movie's detail, or a series' episodes. */
public class MovieSeriesDetailFragment extends Fragment {

    /** The poster of the series whose episodes are shown; episode cards without their own image use it. */
    public static String posterUrl;
}
