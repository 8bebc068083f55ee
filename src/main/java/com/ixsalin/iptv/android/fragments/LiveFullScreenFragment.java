package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

/** The channel list of LiveTVActivity. */
public class LiveFullScreenFragment extends Fragment {
}
