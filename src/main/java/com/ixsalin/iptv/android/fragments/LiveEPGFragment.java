package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

/** The guide page; it holds how a scheduled recording's end is padded. */
public class LiveEPGFragment extends Fragment {

    /** Recording times are entered to the minute, so a recording runs one minute past its end to cover it. */
    public static long adjustEndTime(long endTime) {
        return endTime + 60 * 1000L;
    }
}
